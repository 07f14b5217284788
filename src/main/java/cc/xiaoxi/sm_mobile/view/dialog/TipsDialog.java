/*
 * A Dialog that shows the dialog_tips layout and is built through its nested Builder. Constructing
 * the Builder runs the BaseBuilder constructor, which inflates the layout and then, through the
 * overridden initView, creates the dialog; create() attaches the inflated view as content and
 * returns that same dialog.
 */
package cc.xiaoxi.sm_mobile.view.dialog;

import android.app.Dialog;
import android.content.Context;

import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.view.dialog.builder.BaseBuilder;

public class TipsDialog extends Dialog {
    public TipsDialog(Context context) {
        super(context);
    }

    public TipsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TipsDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder extends BaseBuilder<TipsDialog> {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public int getContentViewResID() {
            return R.layout.dialog_tips;
        }

        @Override
        public void initView() {
            super.initView();
            // This runs inside the BaseBuilder constructor, after super.initView has inflated
            // builderView, so both the view and the dialog exist before this Builder's own
            // constructor body finishes.
            dialog = new TipsDialog(context);
        }

        /**
         * Returns the dialog built in initView, with the inflated builderView as its content.
         */
        public TipsDialog create () {
            dialog.setContentView(builderView);
            return dialog;
        }
    }
}
