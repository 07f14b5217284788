/*
 * Holds one image folder found while scanning the album. Its path, name and cover are set once,
 * and setImageData appends image paths to a list. getImageListData returns that same list, so
 * callers see and can change its contents.
 */
package cc.xiaoxi.sm_mobile.scanalbum;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个图片文件夹：路径、名称、封面和其中的图片路径。
 */
public class ImageFolderBean {

    /**
     * 文件夹路径
     */
    private String dirPath;
    /**
     * 文件夹名称
     */
    private String dirName;
    /**
     * 封面图片路径
     */
    private String coverImagePath;
    /**
     * 文件夹中的图片路径
     */
    private List<String> imageListData = new ArrayList<String>();

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public void setCoverImagePath(String coverImagePath) {
        this.coverImagePath = coverImagePath;
    }

    /**
     * 添加一张图片的路径
     */
    public void setImageData(String path) {
        // Appends rather than replaces; a path added twice is listed twice.
        imageListData.add(path);
    }

    public List<String> getImageListData() {
        return imageListData;
    }
}
