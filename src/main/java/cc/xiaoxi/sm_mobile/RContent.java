/*
 * Plain data holder written by Gson, so the field names become the JSON keys, and renaming Lang1,
 * Lang2 or ISBN changes the file format. Each ImageItem is one page with a text and a recording
 * for each of the two languages.
 */
package cc.xiaoxi.sm_mobile;

import java.util.ArrayList;

/**
 * 自建绘本的内容描述，经 Gson 写成绘本目录下的 target.json
 */
public class RContent {
    public String bookName;          // 书名
    public String cover;             // 封面文件
    public String author;            // 作者
    public String audioAuthor;       // 朗读者
    public boolean isMultiLanguage;  // 是否多语言
    public String Lang1;             // 语言1
    public String Lang2;             // 语言2
    public String ISBN;
    public ArrayList<ImageItem> images;  // 每页内容

    /**
     * 一页：图片、文字和录音
     */
    public static class ImageItem {
        public String name;
        public String image;
        public String content1;
        public String content2;
        public String audio1;
        public String audio2;
    }
}
