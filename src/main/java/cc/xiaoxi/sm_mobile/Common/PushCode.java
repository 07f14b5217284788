/*
 * Integer codes for push messages exchanged with the device. Each code matches the path number of
 * the same name in Api.XiApi, except CODE_SYNC_XIDEV (30101), which has no matching path there.
 */
package cc.xiaoxi.sm_mobile.Common;

public class PushCode {

    //请求更新本地数据
    public static final int CODE_REQUEST_SYNC_DATA = 10101;

    //返回本地数据
    public static final int CODE_UP_SYNC_DATA = 10102;

    //添加设备
    public static final int CODE_ADD = 10103;

    //绑定设备
    public static final int CODE_BIND = 10104;

    //更新设备信息
    public static final int CODE_SYNC_DEVINFO = 10106;

    //设备更新本地数据
    public static final int CODE_SYNC_DEVINFO_RESULT = 10107;

    //播放
    public static final int CODE_PLAY = 10108;

    //提醒
    public static final int CODE_NOTIFY = 10109;

    //删除设备或者解绑设备
    public static final int CODE_DELETE = 10105;

    //设备更新
    public static final int CODE_DEVUP = 10111;

    //设备反馈的结果
    public static final int CODE_SYNC_XIDEV = 30101;

    //登出设备
    public static final int CODE_UNBIND = 10112;
}
