/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package cc.xiaoxi.sm_mobile.utils;

public class BitmapUtil {

}
