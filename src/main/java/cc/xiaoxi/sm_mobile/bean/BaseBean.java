/*
 * Serializable root of the bean classes that gives each one an auto-incremented integer primary
 * key in column db_id for LiteOrm tables.
 */
package cc.xiaoxi.sm_mobile.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

public abstract class BaseBean<T> implements Serializable {
    private static final long serialVersionUID = 2L;
    /**
     * LiteOrm assigns the value on insert, so a bean that has not been saved keeps the default 0.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    @Column("db_id")
    public int db_id;

    @Override
    public String toString() {
        return "BaseBean{" +
                "db_id=" + db_id +
                '}';
    }
}
