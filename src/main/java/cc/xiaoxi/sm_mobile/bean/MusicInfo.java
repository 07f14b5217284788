/*
 * Song record stored in the music_info table. It holds the song's counts, category and download
 * state, the MP3 name and local path, cover and download links, and playback state.
 */
package cc.xiaoxi.sm_mobile.bean;

import com.litesuits.orm.db.annotation.Table;

@Table("music_info")
public class MusicInfo extends BaseBean {

    private static final long serialVersionUID = 2L;
    public int length;
    public int visitors;
    public int online;
    public int recomment;
    /**
     * Uses the category codes listed in MusicType (1, 5, 10, 20); DeviceInfo keeps one list for
     * each category.
     */
    public int musicType;

    public long id;
    public long downs;
    /**
     * isDown and Mp3Path go together: one says whether the song was downloaded, the other where
     * the file is.
     */
    public boolean isDown;
    /**
     * Mp3Name and musicName are separate fields, and both are printed.
     */
    public String Mp3Name;
    public String singerName;
    public String coverUrl;
    public String download;
    public String Mp3Path;
    public String createTime;
    public String author;
    public String musicName;

    /**
     * Runtime playback flag that starts false; it is saved like any other field.
     */
    public boolean isPlaying = false;

    @Override
    public String toString() {
        return "MusicInfo{" +
                "length=" + length +
                ", visitors=" + visitors +
                ", online=" + online +
                ", recomment=" + recomment +
                ", musicType=" + musicType +
                ", id=" + id +
                ", downs=" + downs +
                ", isDown=" + isDown +
                ", Mp3Name='" + Mp3Name + '\'' +
                ", singerName='" + singerName + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", download='" + download + '\'' +
                ", Mp3Path='" + Mp3Path + '\'' +
                ", createTime='" + createTime + '\'' +
                ", author='" + author + '\'' +
                ", musicName='" + musicName + '\'' +
                ", isPlaying=" + isPlaying +
                '}';
    }
}
