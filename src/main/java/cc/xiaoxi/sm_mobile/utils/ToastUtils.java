/*
 * Shows short toasts from any thread by posting to one static main-looper Handler. The resource-id
 * overload resolves its string and then calls the String overload.
 */
package cc.xiaoxi.sm_mobile.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cc.xiaoxi.sm_mobile.MyApplication;

/**
 * 短提示，使用全局 Context，并切到主线程显示（网络回调等可能在子线程调用）。
 */
public class ToastUtils {

    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void showShort(int resId) {
        // The string is resolved on the calling thread; only the Toast itself waits for the main
        // thread.
        showShort(MyApplication.getAppContext().getString(resId));
    }

    public static void showShort(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
