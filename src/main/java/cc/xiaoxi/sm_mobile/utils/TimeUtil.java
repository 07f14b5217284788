/*
 * Formats epoch milliseconds, building a new SimpleDateFormat on each call, using the device's
 * default time zone and locale.
 */
package cc.xiaoxi.sm_mobile.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化，pattern 为 null 或空时使用 "yyyy-MM-dd HH:mm:ss"。
 */
public class TimeUtil {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String formatTime(long time, String pattern) {
        if (pattern == null || pattern.length() == 0) {
            pattern = DEFAULT_PATTERN;
        }
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
