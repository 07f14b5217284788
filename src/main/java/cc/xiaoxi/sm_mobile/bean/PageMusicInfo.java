package cc.xiaoxi.sm_mobile.bean;

import java.util.ArrayList;

/**
 * One page of the music store: the paging fields of PageInfo plus the music on this page.
 */
public class PageMusicInfo extends PageInfo {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 2L;

    public ArrayList<MusicInfo> content;

    @Override
    public String toString() {
        return "PageMusicInfo{" +
                "totalPages=" + totalPages +
                ", number=" + number +
                ", numberOfElements=" + numberOfElements +
                ", content=" + content +
                "} " + super.toString();
    }
}
