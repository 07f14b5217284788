/*
 * Fixes the reply envelope's data payload to a BookListInfo.
 */
package cc.xiaoxi.sm_mobile.bean.response;

import cc.xiaoxi.sm_mobile.bean.BookListInfo;

public class BookListResponse extends BaseResponse<BookListInfo> {

}
