/*
 * Book details looked up by ISBN: cover, name, and the source and saved path of the original
 * package. It does not extend BaseBean, so it is not Serializable and has no db_id.
 */
package cc.xiaoxi.sm_mobile.bean;

public class IsbnBook {

    public String coverUrl;// 封面图
    public String isbn;// ISBN
    public String name;// 书本名字
    public String url;// 原版压缩包url
    public String localPath;// 原版压缩包本地保存路径
    /**
     * id and isExist keep their defaults, 0 and false, until set.
     */
    public long id;
    public boolean isExist;

    @Override
    public String toString() {
        return "IsbnBook{" +
                "coverUrl='" + coverUrl + '\'' +
                ", isbn='" + isbn + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", localPath='" + localPath + '\'' +
                ", id=" + id +
                ", isExist=" + isExist +
                '}';
    }
}
