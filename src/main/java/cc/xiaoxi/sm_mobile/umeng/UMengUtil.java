/*
 * Reports download and playback events to Umeng analytics. Each method takes the title from the
 * push's content object and builds a string map of push type, push code, title and the current
 * formatted time. It then sends the map with MobclickAgent.onEvent under a fixed event id and logs
 * it.
 */
package cc.xiaoxi.sm_mobile.umeng;

import android.content.Context;

import cc.xiaoxi.sm_mobile.bean.BookInfo;
import cc.xiaoxi.sm_mobile.bean.IsbnBook;
import cc.xiaoxi.sm_mobile.bean.MusicInfo;
import cc.xiaoxi.sm_mobile.bean.push.BasePush;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.TimeUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UMengUtil {

	/**
	 * 下载音乐统计
	 * 
	 * @param context
	 * @param push
	 */
	public static void onDownMusicEvent(Context context, BasePush push) {
		// The cast expects MusicInfo content; any other type throws ClassCastException.
		MusicInfo musicInfo = (MusicInfo) push.content;
		HashMap<String, String> map = new HashMap<String, String>();
		// Appending an empty string turns the value into its text form.
		map.put("type", push.type + "");
		map.put("code", push.pushCode + "");
		map.put("name", musicInfo.musicName);
		map.put("time",
				TimeUtil.formatTime(System.currentTimeMillis(),
						""));
		MobclickAgent.onEvent(context, "downMusic", map);
		LogUtil.i("onDownEvent:" + map.toString());
	}

	/**
	 * 下载书籍统计
	 * 
	 * @param context
	 * @param push
	 */
	public static void onDownBookEvent(Context context, BasePush push) {
		BookInfo bookInfo=null;
		IsbnBook book=null;
		// Content may be a BookInfo or an IsbnBook. With any other type, both locals stay null and
		// the map gets no name entry.
		if(push.content instanceof BookInfo){
			bookInfo = (BookInfo) push.content;
		}else if(push.content instanceof IsbnBook){
			book = (IsbnBook) push.content;
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", push.type + "");
		map.put("code", push.pushCode + "");
		if(bookInfo!=null){
			map.put("name", bookInfo.bookName);
		}else if(book!=null){
			map.put("name", book.name);
		}
		map.put("time",
				TimeUtil.formatTime(System.currentTimeMillis(),
						null));
		MobclickAgent.onEvent(context, "downBook", map);
		LogUtil.i("onDownEvent:" + map.toString());
	}

	/**
	 * 播放书籍统计
	 */
	public static void onPlayBookEvent(Context context, BasePush push) {
		// Unlike onDownBookEvent, only BookInfo content is accepted here.
		BookInfo bookInfo = (BookInfo) push.content;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", push.type + "");
		map.put("code", push.pushCode + "");
		map.put("name", bookInfo.bookName);
		map.put("time",
				TimeUtil.formatTime(System.currentTimeMillis(),
						null));
		MobclickAgent.onEvent(context, "playBook", map);
		LogUtil.i("onDownEvent:" + map.toString());
	}

	/**
	 * 播放音乐统计
	 */
	public static void onPlayMusicEvent(Context context, BasePush push) {
		// The cast expects MusicInfo content, as in onDownMusicEvent.
		MusicInfo musicInfo = (MusicInfo) push.content;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", push.type + "");
		map.put("code", push.pushCode + "");
		map.put("name", musicInfo.musicName);
		map.put("time",
				TimeUtil.formatTime(System.currentTimeMillis(),
						null));
		MobclickAgent.onEvent(context, "playMusic", map);
		LogUtil.i("onDownEvent:" + map.toString());
	}
}
