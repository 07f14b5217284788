/*
 * Base for screens that set their layout from getContentResID in onCreate and only then run
 * initData, so initData can use the views.
 */
package cc.xiaoxi.lib.assist.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 基础 Activity：onCreate 中设置布局，然后调用 initData。
 */
public abstract class BaseActivity extends Activity {

    public abstract int getContentResID();

    public void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentResID());
        initData();
    }
}
