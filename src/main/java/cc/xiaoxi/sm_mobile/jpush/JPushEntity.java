/*
 * Holds one push message's type code, timestamp and body, and builds such an entity from a JSON
 * string, logging the parsed result.
 */
package cc.xiaoxi.sm_mobile.jpush;

import android.text.TextUtils;

import cc.xiaoxi.sm_mobile.utils.LogUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushEntity implements Serializable {
	public int code;// 消息类型
	public String time;// 时间戳
	public String data;// 消息体

	/**
	 * 解析推送的消息体
	 */
	public static JPushEntity parseJSON(String json) {
		JPushEntity pushEntity = null;
		// Null or empty input returns null without any parsing.
		if (TextUtils.isEmpty(json)) {
			return pushEntity;
		}
		try {
			pushEntity = new JPushEntity();
			JSONObject obj = new JSONObject(json);
			// The opt getters do not throw on missing keys: a missing code becomes 0, and a
			// missing time or data becomes an empty string.
			pushEntity.code = obj.optInt("code");
			pushEntity.time = obj.optString("time");
			pushEntity.data = obj.optString("data");
			LogUtil.i("JPush:parseJSON=" + pushEntity.toString());
			return pushEntity;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public String toString() {
		return "JPushEntity [code=" + code + ", time=" + time + ", data="
				+ data + "]";
	}
}
