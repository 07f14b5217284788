/*
 * Base activity that fixes the order of setup: onCreate sets the content view from
 * getContentResID, then calls initData, initView and initActivity, and only then opens the
 * preferences. It routes the hardware back key to onBack. It offers keyboard helpers for EditText
 * fields. It also shows or closes one shared loading dialog, posting each change to the UI thread
 * so it can be called from any thread.
 */
package cc.xiaoxi.sm_mobile.view.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cc.xiaoxi.sm_mobile.view.dialog.SyncDialog;

public abstract class SimpleActivity extends Activity implements
        View.OnClickListener {

    /**
     * Opened at the end of onCreate, so it is still null inside initData, initView and
     * initActivity.
     */
    public SharedPreferences sp;

    public String TAG = getClass().getSimpleName() + ":";

    private SyncDialog.Builder loadDialog;

    public abstract int getContentResID();

    public void initView() {

    }

    public abstract void initActivity();

    public void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentResID());
        initData();
        initView();
        initActivity();
        sp = this.getSharedPreferences("sm_device_config", MODE_PRIVATE);
    }

    public void onBack() {
        onBack(null);
    }

    public void onBack(View view) {
        finish();
    }

    public void onNext() {

    }

    /**
     * 在activity中消费返回键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and handed to onBack(null), which finishes the activity
        // unless a subclass overrides it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * toggleSoftInputFromWindow flips the keyboard's current state. Because hideEdit and showEdit
     * both call this, each of them hides or shows depending on whether the keyboard was already
     * open.
     */
    public void toggleEdit(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService
                (Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(editText.getWindowToken(), 0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void hideEdit(EditText editText) {
        toggleEdit(editText);
    }

    public void showEdit(EditText editText) {
        toggleEdit(editText);
    }

    /**
     * Reacts only to ACTION_UP, so one tap toggles once instead of on both down and up.
     */
    public void showEdit(MotionEvent event, EditText editText) {
        if (event.getAction() == MotionEvent.ACTION_UP)
            toggleEdit(editText);
    }

    /**
     * The builder is created lazily and reused while it exists, so repeated calls show a single
     * dialog.
     */
    public void showLoadDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (loadDialog == null) {
                    loadDialog = new SyncDialog.Builder(SimpleActivity.this);
                    loadDialog.create();
                }
                if (loadDialog != null
                        && !loadDialog.syncDialog.isShowing())
                    loadDialog.syncDialog.show();
            }
        });
    }

    public void closeLoadDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Only a showing dialog is cancelled and released; the next showLoadDialog then
                // builds a fresh builder.
                if (loadDialog != null
                        && loadDialog.syncDialog.isShowing()) {
                    loadDialog.syncDialog.cancel();
                    loadDialog.syncDialog = null;
                    loadDialog = null;
                }
            }
        });
    }

    public boolean isViewEmpty(View view) {
        return view == null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
