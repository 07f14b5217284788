/*
 * Builds a NetworkBean snapshot of the device's connection. getNetworkState asks
 * ConnectivityManager for the active network and maps its type to a Type and Work pair. For mobile
 * networks it calls getMobileWork to turn the subtype into a 2G/3G/4G class. It then adds the host
 * IPv4 address from PhoneUtil.getHostIP and the current Wi-Fi connection info. Each call queries
 * the system again and returns a new bean; nothing is cached between calls.
 */
package cc.xiaoxi.lib.assist.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import cc.xiaoxi.lib.assist.bean.NetworkBean;

/**
 * 读取当前网络状态。
 */
public class NetworkUtil {

    public static NetworkBean getNetworkState(Context context) {
        NetworkBean bean = new NetworkBean();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network can be reported without being connected yet, so isConnected needs both the
        // null check and isConnected().
        bean.isConnected = info != null && info.isConnected();
        // No active network gives Type.None; a transport that is neither Wi-Fi nor mobile, such as
        // TYPE_ETHERNET, falls to the Other branch.
        if (info == null) {
            bean.type = NetworkBean.Type.None;
            bean.work = NetworkBean.Work.UnKnown;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            bean.type = NetworkBean.Type.Wifi;
            bean.work = NetworkBean.Work.Wifi;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            bean.type = NetworkBean.Type.Mobile;
            bean.work = getMobileWork(info.getSubtype());
        } else {
            bean.type = NetworkBean.Type.Other;
            bean.work = NetworkBean.Work.UnKnown;
        }
        // Wi-Fi counts as available only when the active network is Wi-Fi and connected; wifiInfo
        // below is filled whatever the active type is.
        bean.isWifiAvailable = bean.isConnected && bean.type == NetworkBean.Type.Wifi;
        bean.ip = PhoneUtil.getHostIP();
        // Taken from the application context, so the Wi-Fi service is not tied to the caller's
        // Activity.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        bean.wifiInfo = wifiManager.getConnectionInfo();
        return bean;
    }

    /**
     * 移动网络子类型对应的 2G/3G/4G
     */
    private static NetworkBean.Work getMobileWork(int subtype) {
        // Only LTE counts as 4G; HSPAP, for example, is counted as 3G, and any subtype not listed,
        // including NETWORK_TYPE_UNKNOWN, gives UnKnown.
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkBean.Work.Net2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkBean.Work.Net3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkBean.Work.Net4G;
            default:
                return NetworkBean.Work.UnKnown;
        }
    }
}
