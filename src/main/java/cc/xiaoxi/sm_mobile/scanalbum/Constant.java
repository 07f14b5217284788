/*
 * Holds the Intent extra keys, activity request codes and storage paths shared by the album and
 * camera screens. The two request codes differ so onActivityResult can tell a camera reply from a
 * local-album reply. PARENT_DIR_PATH is read from external storage once, when the class loads, and
 * both media paths append to it, giving <storage>/XiaoXi/sm/Pictures/ and
 * <storage>/XiaoXi/sm/Cache/.
 */
package cc.xiaoxi.sm_mobile.scanalbum;

import android.os.Environment;

public class Constant {
    /**
     * 是否进入单选模式
     */
    public static final String PARAMS_IS_RADIO = "isRadio";
    /**
     * 相册数据bean对象
     */
    public static final String PARAMS_ALBUM_BEAN = "AlbumBean";
    /**
     * 上传照片的全路径
     */
    public static final String PARAMS_SELECT_PHOTO_PATH = "SelectPhotoPath";
    /**
     * 照片的集合
     */
    public static final String PARAMS_PHOTO_LIST = "PhotoList";
    public static final String PARAMS_IS_UPLOAD_ACTIVITY = "isUploadActivity";

    /**
     * 本地相册Activity的请求码
     */
    public static final int REQUEST_CODE_ON_SCAN_LOCALALBUM = 10005;
    /**
     * 相机Activity的请求码
     */
    public static final int REQUEST_CODE_ON_CAMERA = 10004;
    /**
     * 照片保存的根目录
     */
    public static final String PARENT_DIR_PATH = Environment.getExternalStorageDirectory().getPath() + "/XiaoXi/";

    /**
     * 媒体文件存储路径
     * 如:/XiaoXi/sm/Pictures/
     */
    public static final String LOCAL_MEDIA_DIR = Constant.PARENT_DIR_PATH + "sm/Pictures/";
    /**
     * 媒体缓存文件存储的路径
     * 如:/XiaoXi/sm/Cache/
     */
    public static final String LOCAL_MEDIA_CACHE = Constant.PARENT_DIR_PATH + "sm/Cache/";

}
