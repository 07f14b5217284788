package cc.xiaoxi.sm_mobile.jpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.Md5Util;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

/**
 * Builds, stores and registers the push alias that identifies this install.
 */
public class AliasUtils {
	private static final String KEY_ALIAS = "keyAlias";
	private static int setAliasCount = 0;

	/**
	 * 生成不可变，且唯一的alias
	 * 
	 * @param context
	 * @return alias
	 */
	private static String createAlias(Context context) {
		// Stays empty when no Wi-Fi connection info exists, so only the other parts feed the hash.
		String alias = "";
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			alias = wifiInfo.getMacAddress();
		}
		String android_id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// The MAC, ANDROID_ID and push UDID are joined with no separator; a null part is appended
		// as the text "null".
		StringBuffer sb = new StringBuffer();
		sb.append(alias).append(android_id)
				.append(JPushInterface.getUdid(context));
		// Base64 without line breaks, then MD5, then uppercase, so the alias is a fixed-length hex
		// string however long the input is.
		alias = Md5Util.MD5(Base64.encodeToString(sb.toString().getBytes(),
				Base64.NO_WRAP)).toUpperCase();
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the saved alias can be read back as soon as this
		// returns.
		sp.edit().putString(KEY_ALIAS, alias).commit();
		LogUtil.i("JPush createAlias=" + alias);
		return alias;
	}

	/**
	 * 使用官方的alias设置方法，失败时最多重试数次
	 * 
	 * @param context
	 * @param alias
	 */
	public static void setAlias(final Context context, final String alias) {
		LogUtil.i("JPush setAlias:alias=" + alias);
		JPushInterface.setAlias(context, alias, new TagAliasCallback() {

			@Override
			public void gotResult(int responseCode, String resultAlias, Set<String> tags) {
				LogUtil.i("JPush setAlias:i=" + responseCode + ",s=" + resultAlias);
				// After more than three failed retries in a row the alias is given up; the counter
				// starts again then and on success, so a later setAlias gets its retries.
				if (setAliasCount > 3 && responseCode != 0) {
					setAliasCount = 0;
					return;
				}
				if (responseCode != 0) {
					// Retries with the same alias; each retry registers a new callback, which
					// increments the counter again on failure.
					setAlias(context, alias);
					setAliasCount++;
					return;
				}
				// Runs only on success, so resultAlias is the accepted value.
				setAliasCount = 0;
				Account.getInstance().updataRID(resultAlias);
			}
		});
	}

	/**
	 * @param context
	 * @return alias
	 */
	public static String getAlias(Context context) {
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// An empty string is the default when nothing has been stored yet.
		String alias = sp.getString(KEY_ALIAS, "");
		// A stored alias is kept, so the alias does not change once made.
		if (TextUtils.isEmpty(alias)) {
			alias = createAlias(context);
		}
		return alias;
	}
}
