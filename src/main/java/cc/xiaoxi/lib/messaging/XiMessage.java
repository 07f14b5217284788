/*
 * Controls one receiving task and any number of sending tasks through a lazily created singleton.
 * The receiving task's listener turns each registration into a broadcast carrying the host as Gson
 * JSON, and each received message into a broadcast carrying the raw string. Both broadcasts are
 * limited to the app's own package. The keep, start, restart and close methods all share the
 * recipientsTask field.
 */
package cc.xiaoxi.lib.messaging;

import android.content.Context;
import android.content.Intent;

import cc.xiaoxi.lib.assist.AssistCommon;
import cc.xiaoxi.lib.assist.util.LogUtil;
import cc.xiaoxi.lib.messaging.bean.Response;
import cc.xiaoxi.lib.messaging.bean.SocketHost;
import cc.xiaoxi.lib.messaging.task.RecipientsTask;
import cc.xiaoxi.lib.messaging.task.SenderTask;

import com.google.gson.Gson;

public class XiMessage {
    private final static String TAG = "XiMessage";
    private static XiMessage xiMessage = null;
    public static Context context;

    public RecipientsTask recipientsTask = null;

    public static void initialize(Context context) {
        XiMessage.context = context;
        LogUtil.i(TAG, "initialize");
    }

    public static void setDebug(int level) {
        LogUtil.LEVEL = level;
    }

    /**
     * Created on the first call. The instance holds only recipientsTask; context is static and set
     * separately by initialize.
     */
    public static XiMessage getInstance() {
        if (xiMessage == null) {
            xiMessage = new XiMessage();
        }
        return xiMessage;
    }

    /**
     * Starts a task only when none is recorded; after closeRecipientsTask clears the field, the
     * next call starts a new one.
     */
    public void keepRecipientsTask(Context context, SocketHost host) {
        LogUtil.i(TAG, "keepRecipientsTask");
        if (recipientsTask == null) {
            startRecipientsTask(context, host);
        }
    }

    /**
     * Replaces the recipientsTask reference without stopping any earlier task;
     * restartRecipientsTask closes the old one first.
     */
    public void startRecipientsTask(final Context context, SocketHost host) {
        LogUtil.i(TAG, "startRecipientsTask");
        recipientsTask = new RecipientsTask(context, host);
        recipientsTask.setOnTaskListener(new RecipientsTask.OnTaskListener() {
            @Override
            public void onStop() {

            }

            @Override
            public void onRegister(SocketHost host) {
                LogUtil.i(TAG, "startRecipientsTask:Host=" + host.toString());
                // setPackage limits delivery to receivers in this app's own package.
                AssistCommon.sendBroadcast(context, new Intent(MessageAssist.Actions.ACTION_MESSAGE_REGISTER).setPackage(context.getPackageName())
                        .putExtra(MessageAssist.Extras.EXTRA_MESSAGE_REGISTER, new Gson().toJson(host))
                );
            }

            @Override
            public void onRecipients(String msg) {
                AssistCommon.sendBroadcast(context, new Intent(MessageAssist.Actions.ACTION_MESSAGE_ORDER).setPackage(context.getPackageName())
                        .putExtra(MessageAssist.Extras.EXTRA_MESSAGE_ORDER, msg)
                );
            }
        });
        recipientsTask.startTask();
    }

    public void restartRecipientsTask(Context context, SocketHost host) {
        LogUtil.i(TAG, "restartRecipientsTask");
        if (recipientsTask != null) {
            closeRecipientsTask();
        }
        startRecipientsTask(context, host);
    }

    public void closeRecipientsTask() {
        LogUtil.i(TAG, "closeRecipientsTask");
        if (recipientsTask != null) {
            recipientsTask.stopTask();
        }
        // Cleared even when it was already null, so a later keepRecipientsTask starts a fresh
        // task.
        recipientsTask = null;
    }

    public void startSenderTask(Context context, Response response) {
        // Each call creates and starts a new SenderTask that is not stored, so nothing here keeps
        // a reference to stop it.
        new SenderTask(context, response).startTask();
    }
}
