/*
 * Reads facts about this device: getHostIP scans the network interfaces for the first non-loopback
 * IPv4 address, and getVersionName reads the app's own versionName from the PackageManager. Both
 * log a failure and return null rather than throw.
 */
package cc.xiaoxi.lib.assist.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 本机信息：IP 地址、版本名。
 */
public class PhoneUtil {

    /**
     * 本机 IPv4 地址：网卡中第一个非回环的 IPv4 地址，没有则返回 null。
     */
    public static String getHostIP() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null, hence the check; interfaces are visited in the
            // order the system lists them, so with several links up the first match wins, and IPv6
            // addresses are skipped.
            while (nis != null && nis.hasMoreElements()) {
                Enumeration<InetAddress> addresses = nis.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LogUtil.i("getHostIP:" + e.toString());
        }
        return null;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.i("getVersionName:" + e.toString());
            return null;
        }
    }
}
