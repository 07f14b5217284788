/*
 * Null-tolerant emptiness checks for strings and collections; a string of spaces has length above
 * zero and is not empty.
 */
package cc.xiaoxi.sm_mobile.utils;

import java.util.Collection;

/**
 * 判空工具，null 视为空。
 */
public class CheckUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
