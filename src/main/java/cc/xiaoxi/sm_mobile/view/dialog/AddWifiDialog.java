/*
 * Collects a Wi-Fi network entry through a dialog. The Builder inflates a layout holding SSID and
 * password fields and a security-type spinner fed by DataAdapter's three labels. create() sizes
 * and attaches that view, hides the password row while the first spinner entry is selected, and
 * wires the buttons. Confirm copies the SSID and password text into a fresh BindInfo on the public
 * bindInfo field before running the confirm callback, while cancel and remove set it to null
 * first, so callbacks read the entry from the builder. Listeners must be set before create(),
 * which decides button visibility from them.
 */
package cc.xiaoxi.sm_mobile.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.adapter.SimpleAdapter;
import cc.xiaoxi.sm_mobile.bean.BindInfo;
import cc.xiaoxi.sm_mobile.view.dialog.builder.BaseBuilder;

public class AddWifiDialog extends Dialog {
    public AddWifiDialog(Context context) {
        super(context);
    }

    public AddWifiDialog(Context context, int theme) {
        super(context, theme);
    }

    protected AddWifiDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Keeps the row's label view in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHelper{
        TextView nameText;

        ViewHelper(View contentView){
            nameText = (TextView) contentView.findViewById(R.id.add_wifisafety_item_name_view);
        }
    }

    public static class DataAdapter extends SimpleAdapter{
        /**
         * Spinner labels in display order; create()'s listener treats index 0 as the entry that
         * needs no password row.
         */
        private String [] wifiSafety = {"[无]","[WEP]","[WPA/WPA2 PSK]"};

        public DataAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            // Always 3, the label count, so positions run from 0 to 2.
            return wifiSafety.length;
        }

        @Override
        public String getItem(int position) {
            return wifiSafety[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHelper vHelper;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_add_wifisafety_item, parent, false);
                vHelper = new ViewHelper(convertView);
                convertView.setTag(vHelper);
            } else {
                vHelper = (ViewHelper) convertView.getTag();
            }
            vHelper.nameText.setText(wifiSafety[position]);
            return convertView;
        }
    }

    public static class Builder extends BaseBuilder<Builder> {
        public SingleInputDialog dialog;
        /**
         * Null until confirm is clicked; each confirm replaces it with a new object, and cancel or
         * remove reset it to null before their callbacks run.
         */
        public BindInfo bindInfo;

        private SimpleOnClickListener confirmOnClickListener;
        private SimpleOnClickListener cancelOnClickListener;
        private SimpleOnClickListener removeOnClickListener;
        private Button confirmBtn;
        private Button cancelBtn;
        private EditText ssidEdit;
        private EditText passEdit;
        private TextView titleView;
        private Spinner safetySpinner;
        private LinearLayout ssidLayout;
        private LinearLayout passLayout;
        private LinearLayout safetyLayout;
        private Button removeBtn;
        private DataAdapter safetyAdapter;


        /**
         * initView runs in the constructor so the dialog and all views exist before title setters
         * or create() touch them.
         */
        public Builder(Context context) {
            super(context);
            initView();
        }

        /**
         * Fills in size defaults, attaches the layout, then wires the spinner and buttons; the
         * dialog comes back unshown, so the caller still calls show().
         */
        public SingleInputDialog create() {
            if (this.width == 0) {
                // An unset width becomes two thirds of the display width, truncated: a 1080 px
                // display gives 1080 / 1.5 = 720.
                this.width = (int) (Constant.DISPLAY_WIDTH / 1.5);
            }

            if (this.height == 0) {
                this.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            this.dialog.addContentView(this.builderView, new ViewGroup.LayoutParams(this.width,this.height));

            safetySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                //选择项发生变化时触发该方法
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 hides the password row with GONE so it takes no space; any other
                    // entry shows it again.
                    if(position==0){
                        passLayout.setVisibility(View.GONE);
                    }else{
                        passLayout.setVisibility(View.VISIBLE);
                    }
                }

                //没有选择时触发
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            if (this.confirmOnClickListener == null) {
            }
            if (this.cancelOnClickListener == null) {
                // INVISIBLE keeps the button's space in the layout, so the remaining buttons do
                // not shift.
                this.cancelBtn.setVisibility(View.INVISIBLE);
            }
            if (this.removeOnClickListener == null) {
                this.removeBtn.setVisibility(View.INVISIBLE);
            }
            this.confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new BindInfo on each click, so an object handed out by an earlier confirm
                    // is not changed by later edits.
                    bindInfo = new BindInfo();
                    bindInfo.ssid = ssidEdit.getText().toString();
                    bindInfo.pass = passEdit.getText().toString();

                    if (confirmOnClickListener != null) {
                        // The builder itself is the target, so the callback reads bindInfo from
                        // it.
                        confirmOnClickListener.onClick(Builder.this);
                    }
                }
            });
            this.cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared before the callback so a cancel handler sees no stale entry from an
                    // earlier confirm.
                    bindInfo = null;
                    if (cancelOnClickListener != null) {
                        cancelOnClickListener.onClick(Builder.this);
                    }
                }
            });
            this.removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindInfo = null;
                    if (removeOnClickListener != null) {
                        removeOnClickListener.onClick(Builder.this);
                    }
                }
            });

            return this.dialog;
        }

        @Override
        public void initView() {
            // Built here with the Dialog style rather than in create(), so the public dialog field
            // is set right after construction.
            this.dialog = new SingleInputDialog(this.context, R.style.Dialog);
            // Inflated with no parent; its size comes from the LayoutParams that create() passes
            // to addContentView.
            this.builderView = this.inflater.inflate(R.layout.dialog_addwifi, null);
            this.confirmBtn = (Button) this.builderView.findViewById(R.id.dialog_addwifi_confirm_btn);
            this.cancelBtn = (Button) this.builderView.findViewById(R.id.dialog_addwifi_cancel_btn);
            this.removeBtn = (Button) this.builderView.findViewById(R.id.dialog_addwifi_remove_btn);
            this.ssidEdit = (EditText) this.builderView.findViewById(R.id.dialog_addwifi_ssid_edit);
            this.passEdit = (EditText) this.builderView.findViewById(R.id.dialog_addwifi_pass_edit);
            this.titleView = (TextView) this.builderView.findViewById(R.id.dialog_addwifi_title_text);
            this.safetySpinner = (Spinner)this.builderView.findViewById(R.id.dialog_addwifi_safety_spinner);
            this.ssidLayout = (LinearLayout) this.builderView.findViewById(R.id.dialog_addwifi_ssid_layout);
            this.passLayout = (LinearLayout) this.builderView.findViewById(R.id.dialog_addwifi_pass_layout);
            this.safetyLayout = (LinearLayout) this.builderView.findViewById(R.id.dialog_addwifi_safety_layout);
            //简单列表适配器
            this.safetyAdapter = new DataAdapter(context);
            this.safetySpinner.setAdapter(this.safetyAdapter);
            // Begins at index 0, the entry for which create()'s listener hides the password row.
            this.safetySpinner.setSelection(0);
        }

        @Override
        public int getContentViewResID() {
            return 0;
        }

        /**
         * Setters return the builder for chaining. A listener set after create() still receives
         * clicks, because the click handlers read the field at click time, but button visibility
         * is already fixed by then.
         */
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

        public String getTitleText() {
            return titleView.getText().toString();
        }

        public void setTitleText(int titleId){
            titleView.setText(titleId);
        }

        public void setTitleText(String title){
            titleView.setText(title);
        }
    }
}
