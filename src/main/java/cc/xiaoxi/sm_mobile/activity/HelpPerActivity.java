/*
 * Help screen that shows the activity_help_per layout and loads no data.
 */
package cc.xiaoxi.sm_mobile.activity;

import cc.xiaoxi.lib.assist.activity.BaseActivity;
import cc.xiaoxi.sm_mobile.R;

public class HelpPerActivity extends BaseActivity {


    @Override
    public int getContentResID() {
        return R.layout.activity_help_per;
    }

    @Override
    public void initData() {

    }
}
