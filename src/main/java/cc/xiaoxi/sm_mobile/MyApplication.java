/*
 * Stores the application Context in a static field at startup so code without a Context can reach
 * it; getAppContext returns null until onCreate has run.
 */
package cc.xiaoxi.sm_mobile;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口：保存全局 Context，供没有 Context 参数的工具类使用（ToastUtils 等）。
 */
public class MyApplication extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return mContext;
    }
}
