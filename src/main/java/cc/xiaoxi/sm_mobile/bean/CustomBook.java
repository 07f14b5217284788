/*
 * Picture book made on the phone, stored in the custom_book table. It holds the name, a local book
 * id, a cloud zip link, a local cover path and a list of pages. Each Item pairs a page number with
 * a voice recording path and a cover image path.
 */
package cc.xiaoxi.sm_mobile.bean;

import com.litesuits.orm.db.annotation.Table;

import java.util.ArrayList;

@Table("custom_book")
public class CustomBook extends BaseBean {
    private static final long serialVersionUID = 2L;


    public String bookName;//  图书的名称
    public String bookId;  //  手机端本地创建的图书ID
    public String zipUrl; //  繪本压缩包在云端的链接地址
    public String coverLoaclUrl; //  繪本封面的本地存储位置
    public String ISBN;//  通过json解析到的网络图片链接
    /**
     * Used together with isComplete to resume recording or playback at the page where it stopped.
     */
    public int page;  //  标记当前绘本是在第几页录制or播放的
    public boolean isComplete;  //  用于标记制作的绘本是否完成，true就是完成了，false就未完成。
    /**
     * No default value, so this is null until it is assigned; toString then prints items=null.
     */
    public ArrayList<Item> items;


    /**
     * One recorded page. It is also a BaseBean, so it has its own db_id.
     */
    public static class Item extends BaseBean {
        private static final long serialVersionUID = 2L;
        public int page;            // 页数
        public String voicePath;    // 录音路径
        public String coverPath;    // 封面图片路径
        /**
         * Defaults to false; toString prints it together with the page's paths.
         */
        public boolean isPlaying;

        @Override
        public String toString() {
            return "Item{" +
                    "page=" + page +
                    ", voicePath='" + voicePath + '\'' +
                    ", coverPath='" + coverPath + '\'' +
                    ", isPlaying=" + isPlaying +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Unlike BindInfo, this leaves out BaseBean's db_id.
        return "CustomBook{" +
                "bookName='" + bookName + '\'' +
                ", bookId='" + bookId + '\'' +
                ", zipUrl='" + zipUrl + '\'' +
                ", coverLoaclUrl='" + coverLoaclUrl + '\'' +
                ", ISBN='" + ISBN + '\'' +
                ", page=" + page +
                ", isComplete=" + isComplete +
                ", items=" + items +
                '}';
    }


}
