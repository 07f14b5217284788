/*
 * Handles system connectivity and wifi broadcasts. On a connectivity change it reads the current
 * state through NetworkUtil, logs it, and rebroadcasts it as JSON under ACTION_NETWORK_CHANGE. The
 * four wifi actions are only logged.
 */
package cc.xiaoxi.lib.assist.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import cc.xiaoxi.lib.assist.Assist;
import cc.xiaoxi.lib.assist.AssistCommon;
import cc.xiaoxi.lib.assist.bean.NetworkBean;
import cc.xiaoxi.lib.assist.util.LogUtil;
import cc.xiaoxi.lib.assist.util.NetworkUtil;

import com.google.gson.Gson;

public class NetworkReceiver extends BroadcastReceiver {
    final String TAG=getClass().getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        String action=intent.getAction();

        // getAction() is dereferenced directly, so an intent without an action would throw here.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {//监听网络状态改变
            NetworkBean networkBean=NetworkUtil.getNetworkState(context);
            LogUtil.i(TAG,"NetworkReceiver:网络状态改变="+networkBean.toString());

            // No package is set on this intent, unlike the intents XiMessage sends, so any
            // receiver listening for ACTION_NETWORK_CHANGE gets it. The extra is the bean as Gson
            // JSON.
            AssistCommon.sendBroadcast(context, new Intent(Assist.Actions.ACTION_NETWORK_CHANGE)
                    .putExtra(Assist.Extras.EXTRA_NETWORK_CHANGE,new Gson().toJson(networkBean))
            );

        } else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {//监听wifi信号的变化
            LogUtil.i(TAG,"NetworkReceiver:WIFI信号变化");
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            LogUtil.i(TAG,"NetworkReceiver:NetWork状态变化");
        } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            //监听wifi是打开还是关闭
            LogUtil.i(TAG,"NetworkReceiver:WIFI状态改变");
        } else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            LogUtil.i(TAG,"NetworkReceiver:WIFI IP获取");
        }
    }
}
