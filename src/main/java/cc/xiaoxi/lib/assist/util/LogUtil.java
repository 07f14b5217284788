/*
 * Thin wrapper over android.util.Log: i and d drop messages below LEVEL and print a null message
 * as "null".
 */
package cc.xiaoxi.lib.assist.util;

import android.util.Log;

import cc.xiaoxi.lib.assist.Assist;

/**
 * 日志输出。LEVEL 为最低输出级别（android.util.Log 的 VERBOSE..ASSERT），
 * 低于 LEVEL 的日志不输出；默认 VERBOSE，全部输出。
 */
public class LogUtil {

    public static int LEVEL = Log.VERBOSE;

    public static void i(String msg) {
        i(Assist.TAG, msg);
    }

    public static void i(String tag, String msg) {
        // Setting LEVEL to Log.INFO keeps i but drops d.
        if (LEVEL <= Log.INFO) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (LEVEL <= Log.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
