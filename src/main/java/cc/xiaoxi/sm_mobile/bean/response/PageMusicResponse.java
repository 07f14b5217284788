/*
 * Fixes the reply envelope's data payload to a PageMusicInfo.
 */
package cc.xiaoxi.sm_mobile.bean.response;

import cc.xiaoxi.sm_mobile.bean.PageMusicInfo;

public class PageMusicResponse extends BaseResponse<PageMusicInfo> {

}
