/*
 * Paging data for a result set: page size, totals, current page number and first/last flags.
 */
package cc.xiaoxi.sm_mobile.bean;

public class PageInfo extends BaseBean {
    private static final long serialVersionUID = 2L;

    /**
     * toString is not overridden, so BaseBean's prints only db_id.
     */
    public int size;
    public int totalPages;
    public int totalElements;
    public int numberOfElements;
    public int number;// 当前页码
    public boolean last;
    public boolean first;

}
