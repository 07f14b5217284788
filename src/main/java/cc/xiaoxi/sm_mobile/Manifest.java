/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package cc.xiaoxi.sm_mobile;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="cc.xiaoxi.sm_mobile.permission.JPUSH_MESSAGE";
    }
}
