/*
 * Sends device-command broadcasts that set the state of the "booklight" LED. The three methods
 * differ only in the LedStatus string.
 */
package cc.xiaoxi.lib.assist.xiaoxi;

import android.content.Context;
import android.content.Intent;

public class LedUtil {

    /**
     * 亮
     *
     * @param context
     */
    public static void bookON(Context context) {
        Intent intent = new Intent();
        intent.setAction("cc.xiaoxi.intent.action.DEVICE_CMD");

        intent.putExtra("LedId", "booklight");
        // Going by the method comments, the status codes are "1" for on, "2" for flash and "3" for
        // off, each sent as a string.
        intent.putExtra("LedStatus", "1");
        // The intent has no package or component set, so it goes to any receiver registered for
        // this action.
        context.sendBroadcast(intent);
    }

    /**
     * 闪烁
     *
     * @param context
     */
    public static void bookFlash(Context context) {
        Intent intent = new Intent();
        intent.setAction("cc.xiaoxi.intent.action.DEVICE_CMD");

        intent.putExtra("LedId", "booklight");
        intent.putExtra("LedStatus", "2");
        context.sendBroadcast(intent);
    }

    /**
     * 灭
     *
     * @param context
     */
    public static void bookOFF(Context context) {
        Intent intent = new Intent();
        intent.setAction("cc.xiaoxi.intent.action.DEVICE_CMD");

        intent.putExtra("LedId", "booklight");
        intent.putExtra("LedStatus", "3");
        context.sendBroadcast(intent);
    }
}
