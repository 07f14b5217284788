/*
 * Fixes the reply envelope's data payload to a PageBooksInfo.
 */
package cc.xiaoxi.sm_mobile.bean.response;

import cc.xiaoxi.sm_mobile.bean.PageBooksInfo;

public class PageBooksResponse extends BaseResponse<PageBooksInfo> {

}
