/*
 * Static helpers for app and device facts. The version code is read from PackageManager here, the
 * version name and host IP are passed through to the library class of the same name, and Wi-Fi
 * details come from WifiManager.
 */
package cc.xiaoxi.sm_mobile.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 手机信息：版本号、版本名、本机 IP、当前 Wi-Fi 连接信息。
 */
public class PhoneUtil {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.i("getVersionCode:" + e.toString());
            // Returns 0 instead of throwing, so callers must treat 0 as an unknown version.
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        return cc.xiaoxi.lib.assist.util.PhoneUtil.getVersionName(context);
    }

    /**
     * 本机 IPv4 地址，没有则为 null
     */
    public static String getHostIP() {
        return cc.xiaoxi.lib.assist.util.PhoneUtil.getHostIP();
    }

    /**
     * 当前 Wi-Fi 连接信息；getSSID() 带引号，无定位权限时为 "<unknown ssid>"
     */
    public static WifiInfo getWifiInfo(Context context) {
        // The service is taken from the application context, so passing an Activity here does not
        // tie WifiManager to that Activity.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }
}
