/*
 * Serializable record holding an ISBN-13 with its title and binding; toString leaves out db_id.
 */
package cc.xiaoxi.sm_mobile.bean;

public class JuHeIsbn extends BaseBean {
    private static final long serialVersionUID = 2L;

    public String binding;
    public String title;
    public String isbn13;

    @Override
    public String toString() {
        return "JuHeIsbn{" +
                "binding='" + binding + '\'' +
                ", title='" + title + '\'' +
                ", isbn13='" + isbn13 + '\'' +
                '}';
    }
}
