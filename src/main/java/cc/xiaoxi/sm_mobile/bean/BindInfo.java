/*
 * Wi-Fi SSID, password and customer id stored in the bind_info table; toString appends BaseBean's
 * form to show db_id.
 */
package cc.xiaoxi.sm_mobile.bean;

import com.litesuits.orm.db.annotation.Table;

@Table("bind_info")
public class BindInfo extends BaseBean {
    private static final long serialVersionUID = 2L;

    public String ssid;
    public String pass;
    public String customerId;

    @Override
    public String toString() {
        return "BindInfo{" +
                "ssid='" + ssid + '\'' +
                ", pass='" + pass + '\'' +
                ", customerId='" + customerId + '\'' +
                "} " + super.toString();
    }
}
