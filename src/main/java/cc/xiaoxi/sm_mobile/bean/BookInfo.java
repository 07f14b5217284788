/*
 * Book record stored in the book_info table. It holds ids, cover and name, download state and
 * links to the book's offline package.
 */
package cc.xiaoxi.sm_mobile.bean;

import com.litesuits.orm.db.annotation.Table;

@Table("book_info")
public class BookInfo extends BaseBean {
    private static final long serialVersionUID = 2L;

    /**
     * bookId and id are separate fields, and so are ISBN and isbn below; toString prints all four.
     */
    public long bookId;
    public long id;
    public String coverUrl;
    public String bookName;
    public boolean isMultiLanguage;// 是否多语言
    /**
     * Kept alongside downUrl and localpath, which tell where the package comes from and where it
     * was saved.
     */
    public boolean isExist;  // true=已下载
    public String ISBN; // 电子导读

    public String isbn;//  开发者用

    public String url;//  ISBN查询书籍封面和名字
    public String downUrl;//  书籍离线包的下载链接
    public String localpath;//  书籍离线包保存路径

    @Override
    public String toString() {
        return "BookInfo{" +
                "bookId=" + bookId +
                ", id=" + id +
                ", coverUrl='" + coverUrl + '\'' +
                ", bookName='" + bookName + '\'' +
                ", isMultiLanguage=" + isMultiLanguage +
                ", isExist=" + isExist +
                ", ISBN='" + ISBN + '\'' +
                ", isbn='" + isbn + '\'' +
                ", url='" + url + '\'' +
                ", downUrl='" + downUrl + '\'' +
                ", localpath='" + localpath + '\'' +
                "} " + super.toString();
    }
}
