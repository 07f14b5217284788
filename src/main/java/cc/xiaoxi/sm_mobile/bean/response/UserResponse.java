/*
 * Fixes the reply envelope's data payload to a UserInfo.
 */
package cc.xiaoxi.sm_mobile.bean.response;

import cc.xiaoxi.sm_mobile.bean.UserInfo;

public class UserResponse extends BaseResponse<UserInfo> {

}
