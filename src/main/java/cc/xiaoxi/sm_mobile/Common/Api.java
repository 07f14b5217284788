/*
 * Builds the URLs the app calls. Cloud endpoints are the base host plus a numeric code. Device
 * endpoints in XiApi are paths that spliceHost joins to a device's address on port 8080. The base
 * host and the OSS URL come from system properties, with built-in defaults if those are not set.
 */
package cc.xiaoxi.sm_mobile.Common;

public class Api {

    /**
     * This is read once, when the class initializes, and every API_* string below is concatenated
     * at the same moment, so setting sm.api.host later changes none of them. The value must end
     * with a slash because each code is appended directly after it.
     */
    public static final String API_HOST = System.getProperty("sm.api.host", "http://app.vendor.example/svc/api/");

    public static final String API_LOGIN = API_HOST + "101";    //登录
    public static final String API_RES = API_HOST + "102";
    public static final String API_ONLINE = API_HOST + "103";
    public static final String API_USER_INFO = API_HOST + "107";//获取个人详细信息
    public static final String API_SEARCH_ISBN = API_HOST + "168"; //通过ISBN获取书籍信息
    public static final String API_SEARCH_ISBN_JUHE = API_HOST + "167"; //通过ISBN获取书籍信息（聚合数据）
    public static final String API_SEARCH_BOOK = API_HOST + "166";  //搜索书籍API
    public static final String API_SYNC_DATA = API_HOST + "201";  //同步数据
    public static final String API_ADD = API_HOST + "203";      //新增设备
    public static final String API_DELETE = API_HOST + "205";      //设备解绑
    public static final String API_DEV_INFO = API_HOST + "206";  //设备信息
    public static final String API_PLAY = API_HOST + "208";      //播放
    public static final String API_MUSIC_SEARCH = API_HOST + "186"; //搜索音乐
    public static final String API_MUSIC = API_HOST +  "182";   //获取音乐列表
    /**
     * This is a complete URL with its own property override, not derived from API_HOST.
     */
    public static final String API_OSS = System.getProperty("sm.api.oss", "http://book.vendor.example/picturebook/api/104");

    public static final String API_DEVUP = API_HOST + "211";    //设备升级

    public static class XiApi{
        /**
         * Each path's number matches the code of the same name in PushCode, for example 10101 for
         * a data-sync request.
         */
        public static final String API_REQUEST_SYNC_DATA = "/10101";    //请求更新本地数据
        public static final String API_UP_SYNC_DATA = "/10102";         //返回本地数据
        public static final String API_ADD = "/10103";                  //添加设备
        public static final String API_BIND = "/10104";                  //绑定设备
        public static final String API_DELETE = "/10105";               //删除设备
        public static final String API_SYNC_DEVINFO = "/10106";         //更新设备信息
        public static final String API_SYNC_DEVINFO_RESULT = "/10107";  //返回更新了设备信息的结果
        public static final String API_PLAY = "/10108";                  //播放
        public static final String API_NOTIFY = "/10109";               //提醒
        public static final String API_DEVUP = "/10111";                //设备升级
        public static final String API_UNBIND = "/10112";               //登出设备

        /**
         * 拼接完整的设备PATH（IP:PORT+PATH）
         */
        public static String spliceHost(String host, String api){

            return "http://" + host + ":8080" + api;
        }
    }
}
