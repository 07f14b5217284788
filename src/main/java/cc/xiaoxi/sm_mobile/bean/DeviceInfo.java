/*
 * Device state stored in the device_info table. It covers identity (customer id, device id, MAC),
 * firmware versions, storage, battery and online status, and local times of the last sync. It also
 * holds the device's BabyInfo, its book list and four category song lists. MyItemAdapter reads
 * babyInfo from the account's current DeviceInfo to fill the baby row.
 */
package cc.xiaoxi.sm_mobile.bean;

import com.litesuits.orm.db.annotation.Table;

import java.util.ArrayList;

@Table("device_info")
public class DeviceInfo extends BaseBean {
    private static final long serialVersionUID = 2L;
    /**
     * A new instance starts as true; toString prints it last.
     */
    public boolean isFirst = true;
    public String customerId;
    public String devId;
    public String mac;
    public String versions;
    public String versionCode;
    public String name;
    /**
     * Storage figures are kept as strings, unparsed.
     */
    public String sdcardUsage;//  machine-string，剩余内存
    public String SDTotalSize;//  machine-string，总内存
    public String type;// （device|node)
    public String battery;
    public String realtime;// （在线/离线）
    public String localIP;// (ssid|ip)
    /**
     * The three sync times are plain longs with no unit set here; each stays 0 until it is
     * assigned.
     */
    public long syncBooksTime;// 本地最后更新时间
    /**
     * Null except after a binding query, so readers must check for null, as MyItemAdapter does.
     */
    public BabyInfo babyInfo; //  仅仅在查询绑定关系时才有
    public long syncMusicTime;
    public long syncDevTime;
    /**
     * Each list is null until assigned; toString prints "null" for a missing list.
     */
    public ArrayList<BookInfo> books;
    /**
     * Songs are split into four lists by category, matching the musicType values
     * Constant.MUSIC_TYPE_ENGLISH, MUSIC_TYPE_MUSIC, MUSIC_TYPE_POETRY and MUSIC_TYPE_STORY.
     */
    public ArrayList<MusicInfo> english;
    public ArrayList<MusicInfo> music;
    public ArrayList<MusicInfo> poetry;
    public ArrayList<MusicInfo> story;

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "customerId='" + customerId + '\'' +
                ", devId='" + devId + '\'' +
                ", mac='" + mac + '\'' +
                ", versions='" + versions + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", name='" + name + '\'' +
                ", sdcardUsage='" + sdcardUsage + '\'' +
                ", SDTotalSize='" + SDTotalSize + '\'' +
                ", type='" + type + '\'' +
                ", battery='" + battery + '\'' +
                ", realtime='" + realtime + '\'' +
                ", localIP='" + localIP + '\'' +
                ", syncBooksTime=" + syncBooksTime +
                ", babyInfo=" + babyInfo +
                ", syncMusicTime=" + syncMusicTime +
                ", syncDevTime=" + syncDevTime +
                ", books=" + books +
                ", english=" + english +
                ", music=" + music +
                ", poetry=" + poetry +
                ", story=" + story +
                ", isFirst=" + isFirst +
                '}';
    }
}
