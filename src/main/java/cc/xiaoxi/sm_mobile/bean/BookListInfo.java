/*
 * Holds a list of BookInfo under content; it has no table annotation of its own.
 */
package cc.xiaoxi.sm_mobile.bean;

import java.util.ArrayList;

public class BookListInfo extends BaseBean {
    public static final long serialVersionUID = 2L;

    /**
     * May be null. toString then prints "null" instead of an empty list.
     */
    public ArrayList<BookInfo> content;

    @Override
    public String toString() {
        return "BookListInfo{" +
                "content=" + content +
                "} " + super.toString();
    }
}
