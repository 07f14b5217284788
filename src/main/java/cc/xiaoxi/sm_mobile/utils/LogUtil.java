/*
 * Forwards info and debug messages to the library's LogUtil, using the tag ShenMa when none is
 * given; the library call decides how they are printed.
 */
package cc.xiaoxi.sm_mobile.utils;

/**
 * 日志工具，默认 TAG 为 "ShenMa"；交给 lib 的 LogUtil 输出。
 */
public class LogUtil {

    public static final String TAG = "ShenMa";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        cc.xiaoxi.lib.assist.util.LogUtil.i(tag, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        cc.xiaoxi.lib.assist.util.LogUtil.d(tag, msg);
    }
}
