/*
 * Song category stored in the music_type table. It holds the numeric type, an icon resource, a
 * display name, and optionally a ximalayaName.
 */
package cc.xiaoxi.sm_mobile.bean;

import com.litesuits.orm.db.annotation.Table;

/**
 * musicType=1  儿歌
 * musicType=5  英语
 * musicType=10 古诗
 * musicType=20 故事
 */

@Table("music_type")
public class MusicType extends BaseBean {
    private static final long serialVersionUID = 2L;

    /**
     * Neither constructor sets this, so it stays 0 until it is assigned.
     */
    public int id;
    public int type;  // 音乐分类 1=儿歌，5=英语，10=古诗 ，20=故事
    public int iconRes; // 分类图片
    public String name; // 名字--汉字
    public String ximalayaName; // 名字--拼音


    /**
     * Leaves ximalayaName null; use the four-argument form when that name is needed.
     */
    public MusicType(int type, int iconRes, String name) {
        this.type = type;
        this.iconRes = iconRes;
        this.name = name;
    }

    public MusicType(int type, int iconRes, String name, String ximalayaName) {
        this.type = type;
        this.iconRes = iconRes;
        this.name = name;
        this.ximalayaName = ximalayaName;
    }

    @Override
    public String toString() {
        return "MusicType{" +
                "id=" + id +
                ", type=" + type +
                ", iconRes=" + iconRes +
                ", name='" + name + '\'' +
                ", ximalayaName='" + ximalayaName + '\'' +
                '}';
    }
}
