/*
 * Holds app-wide constants: file paths under external storage, intent extra keys, broadcast
 * actions, fragment selectors, request codes and request parameter names. It also holds a few
 * mutable static fields, for screen size and online status, that any class may read or write. The
 * paths are computed from the external storage directory when the class loads. initialize only
 * logs whether external storage is mounted; it neither creates the directories nor stops startup
 * when the card is missing.
 */
package cc.xiaoxi.sm_mobile.Common;

import android.os.Environment;

import cc.xiaoxi.sm_mobile.utils.LogUtil;

/**
 * 常量类
 */
public class Constant {

    /**
     * This field is not final, but the path constants below copy its value at class load, so
     * reassigning it later leaves all of them pointing at the original location.
     */
    public static String SD_CARD = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * 相关路径
     */
    public static final String DB_NAME = SD_CARD + "/XiaoXi/sm/sm.db";  //数据库路径
    /**
     * DB_NAME, this and PATH_MUSIC all live in the same sm directory; nothing in this class
     * creates that directory.
     */
    public static final String PATH_BOOKS = SD_CARD + "/XiaoXi/sm/books.txt";  //书籍数据路径
    public static final String PATH_MUSIC = SD_CARD + "/XiaoXi/sm/musics.txt";  //音乐数据路径
    /**
     * The trailing slash matters because file names are appended directly to this path.
     */
    public static final String PATH_CUSTOM_BOOK = SD_CARD + "/XiaoXi/sm/books/"; //自定义书籍绘本或音乐的默认存放位置
    /**
     * Bundle
     */
    public static final String EXTRA_SIBN = "EXTRA_SIBN";  //扫描二维码之后的结果
    /**
     * Each extra key must be unique among these constants, or two values put into one Intent would
     * overwrite each other.
     */
    public static final String EXTRA_DATA = "EXTRA_DATA";   //扫描图片之后或者是书籍信息
    public static final String EXTRA_FRAGMENT = "EXTRA_FRAGMENT";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";   //通用type类型
    public static final String EXTRA_BOOK = "EXTRA_BOOK";   //通用Book类
    public static final String EXTRA_BOOK_ID = "EXTRA_BOOK_ID";   //通用BookID

    public static final String EXTRA_URL = "EXTRA_URL";   //通用URL
    public static final String EXTRA_BOOK_NAME = "EXTRA_BOOK_NAME";   //通用书名
    public static final String EXTRA_BOOK_ISBN = "EXTRA_BOOK_ISBN";   //通用ISBN
    public static final String EXTRA_QRCODE = "QRCODE";   //二维码相关
    public static final String EXTRA_WIFI_SSID = "WIFI_SSID";   //WIFI名称
    public static final String EXTRA_WIFI_PASS = "WIFI_PASS";  //WIFI密码

    /**
     * 本地保存文件名称
     */
    public static final String SP_NAME = "sm_device_config";

    /**
     * 常用broadcast
     */
    public static final String ACTION_ACCOUNT_DATA_CHANGED = "ACTION_ACCOUNT_DATA_CHANGED";  //账号数据改变
    /**
     * Action strings are plain names without a package prefix, so senders and receivers must use
     * these constants exactly.
     */
    public static final String ACTION_SLIDINGMENU_TOGGLE = "ACTION_SLIDINGMENU_TOGGLE";  //菜单滑动
    public static final String ACTION_MAIN_SHOW_FRAGMENT = "ACTION_MAIN_SHOW_FRAGMENT";  //显示哪个FRAGMENT
    public static final String ACTION_DEV_HOST_CHANGER = "ACTION_DEV_HOST_CHANGER";  //设备IP改变
    public static final String ACTION_DATA_BOOKS_CHANGED = "ACTION_DATA_BOOKS_CHANGED";  //书籍数据改变
    public static final String ACTION_DATA_MUSICS_CHANGED = "ACTION_DATA_MUSICS_CHANGED";  //音乐数据改变
    public static final String ACTION_DATA_NOTIFY_CHANGEN = "ACTION_DATA_NOTIFY_CHANGEN"; //预约数据改变
    public static final String ACTION_DATA_DEVINFO_CHANGED = "ACTION_DATA_DEVINFO_CHANGED"; //设备信息改变

    /**
     * Fragment的参数
     */
    public static final int MAIN_FRAGMENT_NUM_BOOK = 1;
    /**
     * These are numbered from 1, so 0 is free to mean no fragment was chosen.
     */
    public static final int MAIN_FRAGMENT_NUM_MUSIC = 2;
    public static final int MAIN_FRAGMENT_NUM_MY = 3;

    /**
     * 音乐类名
     */
    public static final int MUSIC_TYPE_MUSIC = 0;
    /**
     * Music types are numbered contiguously from 0 to 3.
     */
    public static final int MUSIC_TYPE_STORY = 1;
    public static final int MUSIC_TYPE_ENGLISH = 2;
    public static final int MUSIC_TYPE_POETRY = 3;

    /**
     * 通用用户数据
     */
    public static final String PARMS_SEX = "sex";
    public static final String PARAMS_PHONE = "phone";
    public static final String PARAMS_AGE = "age";
    public static final String PARAMS_NICK_NAME = "nickname";
    public static final String PARAMS_PATH = "path";

    /**
     * 请求码
     */
    public static final int REQUEST_CODE_ON_SCAN_LOCALALBUM = 10005; //扫描本地二维码
    /**
     * Request codes are kept distinct so that a result handler can tell which launched screen
     * returned.
     */
    public static final int REQUESTCODE_SCAN_ISBN = 10010; //扫描二维码
    public static final int REQUESTCODE_SHOW_DEVBOOKS = 10020; //查看设备上的书籍或音乐
    public static final int REQUESTCODE_SHOW_MY = 10030; //查看个人信息


    public static final String PARAMS_IS_RADIO = "isRadio";
    public static final String PARAMS_PAGE_INDEX = "pageIndex";
    public static final String PARAMS_PAGE_SIZE = "pageSize";
    public static final String PARAMS_TYPE_ID = "typeId";
    public static final String PARAMS_BOOK_NAME = "bookName";
    public static final String PARAMS_COVER_URL = "coverUrl";
    public static final String PARAMS_CUSTOMERID = "customerId";
    public static final String PARAMS_MUSIC_NAME = "musicName";
    public static final String PARAMS_MUSIC_PATH = "musicPath";
    public static final String PARAMS_MUSIC_TYPE = "musicType";
    public static final String PARAMS_DEV_GUID = "dev_guid";
    public static final String PARAMS_LOCAL_SSID = "local_ssid";
    public static final String PARAMS_SELECT_PHOTO_PATH = "SelectPhotoPath";
    public static final String PARAMS_SENDER = "sender";
    public static final String PARAMS_RECIPIENTS = "recipients";
    public static final String PARAMS_CONTENT = "content";



    public static final String PARAMS_URL = "url";
    public static final String PARAMS_ISAUTO_LOGIN = "isAutoLogin";
    public static final String PARAMS_CHECKNUM = "checknum";
    public static final String PARAMS_DEVICE_NAME = "deviceName";
    public static final String PARAMS_ID = "id";
    public static final String PARAMS_RID = "rId";
    public static final String PARAMS_ORDER_ID = "orderId";
    public static final String PARAMS_ISBN = "isbn";
    public static final String PARAMS_LOCALIP = "localIP";
    public static final String PARAMS_TYPE = "type";

    /**
     * 显示相关
     */
    public static  int DISPLAY_WIDTH = 0; //屏幕
    public static  int DISPLAY_HEIGHT = 0;

    public static int MAIN_FOOTER_WIDTH = 0;  //底部栏（个人，书籍，音乐）菜单
    public static int MAIN_FOOTER_HEIGHT = 0;

    /**
     * This is shared mutable state that starts as false at launch, and any class may change it.
     */
    public static boolean isOnline = false; //在线状态




    /**
     * 检测系统
     */
    public static void initialize() {

        //检测SD卡状态
        LogUtil.i("SD_CARD=" + Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED));
    }

}
