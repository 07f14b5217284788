/*
 * Serializable type with no fields; the fixed serialVersionUID pins its stream version.
 */
package cc.xiaoxi.sm_mobile.scanalbum;

import java.io.Serializable;

/**
 * 相册中的一张照片；随 AlbumBean 一起序列化，所以必须可序列化。
 */
public class PhotoBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
