/*
 * Shows a titled dialog with one text field and confirm, cancel and remove buttons, and hands the
 * builder to the callback matching the clicked button so it can read getInputText(). The Builder
 * inflates the view in its constructor. create() applies size defaults, attaches the view to a
 * SingleInputDialog, hides cancel and remove when they have no callback, and wires all three click
 * handlers. Confirm stays visible even without a callback, and clicking it then does nothing.
 */
package cc.xiaoxi.sm_mobile.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.view.dialog.builder.BaseBuilder;

public class MultilineInputDialog extends Dialog{
    public MultilineInputDialog(Context context) {
        super(context);
    }

    public MultilineInputDialog(Context context, int theme) {
        super(context, theme);
    }

    protected MultilineInputDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder extends BaseBuilder<Builder> {
        /**
         * Built in initView with the Dialog style; create() returns this same instance.
         */
        private SingleInputDialog dialog;

        private SimpleOnClickListener confirmOnClickListener;
        private SimpleOnClickListener cancelOnClickListener;
        private SimpleOnClickListener removeOnClickListener;
        private Button confirmBtn;
        private Button cancelBtn;
        private EditText inputEdit;
        private TextView titleView;
        private Button removeBtn;


        /**
         * Views are found right away, so title setters work before create().
         */
        public Builder(Context context) {
            super(context);
            initView();
        }

        public SingleInputDialog create() {
            if (this.width == 0) {
                // Two thirds of the display width when unset, e.g. 720 for a 1080 px display; the
                // cast drops any fraction.
                this.width = (int) (Constant.DISPLAY_WIDTH / 1.5);
            }

            if (this.height == 0) {
                this.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // The layout has no parent from inflation, so these params decide its size inside the
            // dialog.
            this.dialog.addContentView(this.builderView, new ViewGroup.LayoutParams(this.width,this.height));

            if (this.confirmOnClickListener == null) {
            }
            if (this.cancelOnClickListener == null) {
                // INVISIBLE rather than GONE, so the button keeps its slot and the other buttons
                // stay in place.
                this.cancelBtn.setVisibility(View.INVISIBLE);
            }
            if (this.removeOnClickListener == null) {
                this.removeBtn.setVisibility(View.INVISIBLE);
            }
            this.confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmOnClickListener != null) {
                        // Passes the builder so the callback can call getInputText() or
                        // getTitleText().
                        confirmOnClickListener.onClick(Builder.this);
                    }
                }
            });
            this.cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelOnClickListener != null) {
                        cancelOnClickListener.onClick(Builder.this);
                    }
                }
            });
            this.removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (removeOnClickListener != null) {
                        removeOnClickListener.onClick(Builder.this);
                    }
                }
            });

            return this.dialog;
        }

        @Override
        public void initView() {
            this.dialog = new SingleInputDialog(this.context, R.style.Dialog);
            // Inflated without a root; create() applies the size later.
            this.builderView = this.inflater.inflate(R.layout.dialog_multilineinput, null);
            this.confirmBtn = (Button) this.builderView.findViewById(R.id.dialog_multilineinput_confirm_btn);
            this.cancelBtn = (Button) this.builderView.findViewById(R.id.dialog_multilineinput_cancel_btn);
            this.removeBtn = (Button) this.builderView.findViewById(R.id.dialog_multilineinput_remove_btn);
            this.inputEdit = (EditText) this.builderView.findViewById(R.id.dialog_multilineinput_input_edit);
            this.titleView = (TextView) this.builderView.findViewById(R.id.dialog_multilineinput_title_text);

        }

        @Override
        public int getContentViewResID() {
            return 0;
        }

        public Builder setConfirmOnClickListener(SimpleOnClickListener confirmOnClickListener) {
            this.confirmOnClickListener = confirmOnClickListener;
            return this;
        }

        public Builder setCancelOnClickListener(SimpleOnClickListener cancelOnClickListener) {
            this.cancelOnClickListener = cancelOnClickListener;
            return this;
        }

        public Builder setRemoveOnClickListener(SimpleOnClickListener removeOnClickListener) {
            this.removeOnClickListener = removeOnClickListener;
            return this;
        }

        /**
         * Reads the field's current text on each call, so calling it from the confirm callback
         * gives what the user typed.
         */
        public String getInputText() {
            return inputEdit.getText().toString();
        }

        public String getTitleText() {
            return titleView.getText().toString();
        }

        /**
         * Takes a string resource ID; both title overloads return void, so they end a chain of
         * setters.
         */
        public void setTitleText(int titleId){
            titleView.setText(titleId);
        }

        public void setTitleText(String title){
            titleView.setText(title);
        }

    }
}
