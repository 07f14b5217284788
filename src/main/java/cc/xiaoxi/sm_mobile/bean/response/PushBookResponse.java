/*
 * Fixes the reply envelope's data payload to an IsbnBook.
 */
package cc.xiaoxi.sm_mobile.bean.response;

import cc.xiaoxi.sm_mobile.bean.IsbnBook;

public class PushBookResponse extends BaseResponse<IsbnBook> {

}
