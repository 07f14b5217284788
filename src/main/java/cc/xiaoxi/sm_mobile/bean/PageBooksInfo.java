package cc.xiaoxi.sm_mobile.bean;

import java.util.ArrayList;

/**
 * One page of a book search: the paging fields of PageInfo plus the books on this page.
 */
public class PageBooksInfo extends PageInfo {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 2L;

    public ArrayList<BookInfo> content;

    @Override
    public String toString() {
        return "PageBooksInfo{" +
                "totalPages=" + totalPages +
                ", number=" + number +
                ", numberOfElements=" + numberOfElements +
                ", content=" + content +
                "} " + super.toString();
    }
}
