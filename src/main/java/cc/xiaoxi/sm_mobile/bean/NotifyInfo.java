/*
 * Notification with a title, content and creation time; NotifyAdapter shows one row for each
 * instance.
 */
package cc.xiaoxi.sm_mobile.bean;

public class NotifyInfo extends BaseBean {
    private static final long serialVersionUID = 2L;
    /**
     * Placeholder defaults, so an unfilled instance shows this text rather than null.
     */
    public String title = "titleText";
    public String content = "content";
    public String createTime = "createTime";

    @Override
    public String toString() {
        // Starts with BaseBean's form, so db_id is printed first.
        return super.toString() + "NotifyInfo{" +
                "titleText='" + title + '\'' +
                ", content='" + content + '\'' +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}
