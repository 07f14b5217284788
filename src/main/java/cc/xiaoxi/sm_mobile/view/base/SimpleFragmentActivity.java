/*
 * Base FragmentActivity that sets the content view and stores the support FragmentManager before
 * initActivity runs, so subclasses can add fragments there. It sends the hardware back key to the
 * abstract onBack(null) and consumes it.
 */
package cc.xiaoxi.sm_mobile.view.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

public abstract class SimpleFragmentActivity extends FragmentActivity {

    public abstract int getContentResID();

    public abstract void initActivity();

    public abstract void onBack(View view);

    public FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentResID());
        fragmentManager = getSupportFragmentManager();
        initActivity();
    }

    /**
     * 在activity中消费返回键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true stops the default back handling, so the activity closes only if the
        // subclass's onBack finishes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
