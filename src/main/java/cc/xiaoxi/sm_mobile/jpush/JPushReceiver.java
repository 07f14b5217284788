/*
 * Handles JPush broadcasts. For a custom message it parses the extras into a JPushEntity, replaces
 * the entity's data with the message text, drops the message if it is older than three seconds,
 * and passes it by code to a method on the Account singleton. Every action, whether or not it is a
 * message, is first logged.
 */
package cc.xiaoxi.sm_mobile.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.Common.PushCode;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;

import cn.jpush.android.api.JPushInterface;

import com.litesuits.http.network.Network;

public class JPushReceiver extends BroadcastReceiver {
	private String TAG = "JPush:";
	private static final long DELAY = 3000;// 超时时间，3秒
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		LogUtil.d(TAG, "Action=" + action);
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			LogUtil.d(TAG + "message=" + message + ",extras=" + extras);
			// The extras JSON supplies code and time only in effect, since data is overwritten
			// below by the raw message body.
			JPushEntity entity = JPushEntity.parseJSON(extras);
			// Empty or unparsable extras give null, and the message is then dropped.
			if (entity != null) {
				entity.data = message;
				messageAction(entity, context);
			}
		} else if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
		} else if (JPushInterface.ACTION_UNREGISTER.equals(action)) {
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(action)) {
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(action)) {
			boolean connected = Network.isConnectedOrConnecting(context);
			if (connected) {
				if (Account.getInstance().isLogin()) {

				}
			}
		}
	}

	/**
	 * 判断超时
	 * 
	 * @param jPushEntity
	 * @return true=超时false=未超时
	 */
	private boolean isTimeOut(JPushEntity jPushEntity) {
		// The message's time is its sender's timestamp in milliseconds; an entity with an empty
		// time is never treated as timed out.
		long time = System.currentTimeMillis();
		if (!TextUtils.isEmpty(jPushEntity.time)) {
			long serverTime = Long.parseLong(jPushEntity.time);
			// DELAY is 3000 ms, so a message older than 3 seconds counts as a timeout.
			if (time - serverTime > DELAY) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 接收到消息时的处理
	 */
	private void messageAction(JPushEntity jPushEntity, Context context) {
		LogUtil.i("messageAction=" + jPushEntity.toString());
		// Example: a message with time 1000 received at 4500 ms is 3500 ms old, over DELAY, so it
		// is dropped; received at 3900 ms it is 2900 ms old and handled.
		if (isTimeOut(jPushEntity)) {
			return;
		}
		// A code that matches no case is ignored.
		switch (jPushEntity.code) {
		case PushCode.CODE_BIND:// 绑定新设备
			Account.getInstance().addDevice(jPushEntity.data);
			break;
		case PushCode.CODE_UNBIND:// 解绑
			// An unbind shows a short toast before Account.unDevice(true) runs.
			ToastUtils.showShort(R.string.unbind_device);
			Account.getInstance().unDevice(true);
			break;
		case PushCode.CODE_SYNC_DEVINFO_RESULT:// 更新设备信息
			Account.getInstance().updataDevInfo(jPushEntity.data);
			break;
		case PushCode.CODE_UP_SYNC_DATA:// 同步设备数据
			Account.getInstance().syncDevData(jPushEntity.data);
			break;
		case PushCode.CODE_NOTIFY:// 提醒
			Account.getInstance().addNotifyData(jPushEntity.data);
			break;
		}
	}
}
