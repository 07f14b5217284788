/*
 * Gives BaseResponse a type argument of BookResponse itself and adds no members of its own.
 */
package cc.xiaoxi.sm_mobile.bean.response;

public class BookResponse extends
		BaseResponse<BookResponse> {
}
