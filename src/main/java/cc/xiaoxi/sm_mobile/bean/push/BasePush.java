/*
 * Serializable push message whose content type is set by the type parameter. db_id is the database
 * key, and type and pushCode arrive alongside the payload.
 */
package cc.xiaoxi.sm_mobile.bean.push;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

public class BasePush<T> implements Serializable {
    /**
     * LiteOrm assigns this key by auto-increment when the row is stored.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    @Column("db_id")
    public int db_id;

    public int type;

    public int pushCode;

    public T content;

    public BasePush() {
    }

    @Override
    public String toString() {
        return "BasePush{" +
                "db_id=" + db_id +
                ", type=" + type +
                ", pushCode=" + pushCode +
                ", content='" + content + '\'' +
                '}';
    }
}
