/*
 * Shared constants for the library: a log tag, plus the intent action and extra names used in
 * broadcasts. It also has a setter for the LogUtil log level.
 */
package cc.xiaoxi.lib.assist;

import cc.xiaoxi.lib.assist.util.LogUtil;

public class Assist {
    public static final String TAG="Plugin";

    /**
     * 设置日志级别 (LogUtil.LEVEL)
     *
     * @param level
     */
    public static void setDebug(int level){
        // Writes the static LogUtil.LEVEL, so the level applies to the whole process;
        // XiMessage.setDebug writes the same field.
        LogUtil.LEVEL = level;
    }

    public static class Actions {
        public static final String ACTION_NETWORK_CHANGE = "ACTION_NETWORK_CHANGE";
        public static final String ACTION_CONN_NETWORK = "ACTION_CONN_NETWORK";
        public static final String ACTION_SCAN_QR = "ACTION_SCAN_QR";
        public static final String ACTION_VERSION_UPGRADE="ACTION_VERSION_UPGRADE";
    }
    public static class Extras {
        public static final String EXTRA_NETWORK_CHANGE = "EXTRA_NETWORK_CHANGE";
    }
}
