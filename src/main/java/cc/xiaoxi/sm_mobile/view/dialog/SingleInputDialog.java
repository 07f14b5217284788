/*
 * Shows a dialog with an optional title, one text field and up to three buttons, set up through
 * chained setters on the Builder. The constructor inflates the layout, so setters such as
 * setTitleText, setMessage, setHint and setLimitNum act on real views at once. create() then hides
 * any button without a callback, collapses the title row when the title text is empty, and
 * attaches the view at the computed size. Click handlers pass the builder to the callback, which
 * reads getInputText().
 */
package cc.xiaoxi.sm_mobile.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.view.dialog.builder.BaseBuilder;

public class SingleInputDialog extends Dialog{
    public SingleInputDialog(Context context) {
        super(context);
    }

    public SingleInputDialog(Context context, int theme) {
        super(context, theme);
    }

    protected SingleInputDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder extends BaseBuilder<Builder> {
        /**
         * Created in initView; create() returns this same object, still unshown.
         */
        public SingleInputDialog dialog;

        private SimpleOnClickListener confirmOnClickListener;
        private SimpleOnClickListener cancelOnClickListener;
        private SimpleOnClickListener removeOnClickListener;
        private Button confirmBtn;
        private Button cancelBtn;
        private EditText inputEdit;
        private TextView titleView;
        private LinearLayout titleLayout;
        private Button removeBtn;

        /**
         * initView must run before any setter, since each setter dereferences a view field.
         */
        public Builder(Context context) {
            super(context);
            initView();
        }

        public SingleInputDialog create() {
            LogUtil.i("SingleInputDialog create()");
            if (this.width == 0) {
                // An unset width becomes display width / 1.5, truncated: 1080 gives 720, 1000
                // gives 666.
                this.width = (int) (Constant.DISPLAY_WIDTH / 1.5);
            }

            if (this.height == 0) {
                this.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            if (this.confirmOnClickListener == null) {
                // Unlike the other input dialogs here, confirm is hidden too when it has no
                // callback; INVISIBLE keeps each button's space.
                confirmBtn.setVisibility(View.INVISIBLE);
            }
            if (this.cancelOnClickListener == null) {
                cancelBtn.setVisibility(View.INVISIBLE);
            }
            if (this.removeOnClickListener == null) {
                removeBtn.setVisibility(View.INVISIBLE);
            }
            this.confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmOnClickListener != null) {
                        // Passes the builder, so the callback can read getInputText() and close
                        // the dialog through the public dialog field.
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

            /*隐藏标题栏*/
            if(titleView.getText().toString() == null || titleView.getText().toString().length() <= 0){
                // The title is checked once, here, so setTitleText must come before create(); an
                // empty title hides the whole title row with GONE, leaving no gap.
                titleLayout.setVisibility(View.GONE);
            } else {
                titleLayout.setVisibility(View.VISIBLE);
            }

            // Attached last, after visibility is settled; the layout was inflated without a
            // parent, so these params fix its size.
            this.dialog.addContentView(this.builderView, new ViewGroup.LayoutParams(this.width, this.height));


            return this.dialog;
        }

        @Override
        public void initView() {
            this.dialog = new SingleInputDialog(this.context, R.style.Dialog);
            this.builderView = this.inflater.inflate(R.layout.dialog_singleinput, null);
            this.confirmBtn = (Button) this.builderView.findViewById(R.id.dialog_confirm_btn);
            this.cancelBtn = (Button) this.builderView.findViewById(R.id.dialog_cancel_btn);
            this.removeBtn = (Button) this.builderView.findViewById(R.id.dialog_remove_btn);
            this.inputEdit = (EditText) this.builderView.findViewById(R.id.dialog_singleinput_input_edit);
            this.titleView = (TextView) this.builderView.findViewById(R.id.dialog_singleinput_title_text);
            this.titleLayout = (LinearLayout) this.builderView.findViewById(R.id.dialog_singleinput_title_layout);
        }

        @Override
        public int getContentViewResID() {
            // 0 because initView inflates the layout itself.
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

        public String getInputText() {
            return inputEdit.getText().toString();
        }

        public String getTitleText() {
            return titleView.getText().toString();
        }

        public Builder setTitleText(int resID) {
            // Resolves the resource to a string and delegates, so both overloads return the
            // builder for chaining.
            return setTitleText(this.context.getResources().getString(resID));
        }

        public Builder setTitleText(String title){
            titleView.setText(title);
            return this;
        }

        public Builder setMessage(int resID) {
            return setMessage(this.context.getResources().getString(resID));
        }

        public Builder setMessage(String message) {
            // Prefills editable text that getInputText() later returns unless the user changes it;
            // setHint shows placeholder text instead.
            this.inputEdit.setText(message);
            return this;
        }

        public Builder setMessage(boolean isFocusable, String message){
            // With false the field cannot take focus, so the prefilled message cannot be edited.
            this.inputEdit.setFocusable(isFocusable);
            return setMessage(message);
        }

        public Builder setHint(int resID){ return setHint(this.context.getResources().getString(resID));}

        public Builder setHint(String message) {
            this.inputEdit.setHint(message);
            return this;
        }

        public Builder setConfirmBtnText(String text) {
            this.confirmBtn.setText(text);
            return this;
        }

        public Builder setCancelBtnText(String text){
            this.cancelBtn.setText(text);
            return this;
        }

        public Builder setInputAllow(boolean allow){
            // The same focus switch as setMessage(boolean, String), without changing the text.
            this.inputEdit.setFocusable(allow);
            return this;
        }

        public Builder setLimitNum(boolean limit){
            // Only true installs a filter; false leaves the current key listener as it is.
            if(limit){
                // Accepts only the ten digits, so typing 12a3 enters 123, and reports a phone
                // input type so the soft keyboard shows a phone keypad.
                this.inputEdit.setKeyListener(new NumberKeyListener() {
                    @Override
                    protected char[] getAcceptedChars() {
                        return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
                    }

                    @Override
                    public int getInputType() {
                        return InputType.TYPE_CLASS_PHONE;
                    }
                });
            }
            return this;
        }

    }
}
