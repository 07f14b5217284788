/*
 * Logged-in user's record, stored in the user_info table. It holds the user's identity and codes,
 * login time, the devices and which one is in use, notifications, and custom picture books.
 * deviceInfo is filled only by a binding query.
 */
package cc.xiaoxi.sm_mobile.bean;

import com.litesuits.orm.db.annotation.Table;

import java.util.ArrayList;

@Table("user_info")
public class UserInfo extends BaseBean {
    private static final long serialVersionUID = 2L;

    public String autopickup;
    public String phone;
    public String customerId;
    public String name;
    public String logo;
    public String bindCode;//  用于绑定的短码
    public String rID;
    public String qavsd_sig;
    /**
     * Long value with no unit set here; it stays 0 until it is assigned.
     */
    public long loginTime;
    /**
     * Index into devices. It starts at 0, so it is only valid when devices is non-null and not
     * empty.
     */
    public int devPosition = 0; //  标记当前控制的设备在列表中的位置其值是0，1，2，3...等等
    /**
     * Each list is null until it is assigned; toString prints "null" for a missing list.
     */
    public ArrayList<DeviceInfo> devices;
    public ArrayList<NotifyInfo> notifys;
    public ArrayList<CustomBook> customBooks;
    /**
     * Separate from the devices list; readers must check it for null.
     */
    public DeviceInfo deviceInfo; //仅仅在查询绑定关系时才有

    @Override
    public String toString() {
        return "UserInfo{" +
                "autopickup='" + autopickup + '\'' +
                ", phone='" + phone + '\'' +
                ", customerId='" + customerId + '\'' +
                ", name='" + name + '\'' +
                ", logo='" + logo + '\'' +
                ", bindCode='" + bindCode + '\'' +
                ", rID='" + rID + '\'' +
                ", qavsd_sig='" + qavsd_sig + '\'' +
                ", loginTime=" + loginTime +
                ", devPosition=" + devPosition +
                ", devices=" + devices +
                ", notifys=" + notifys +
                ", customBooks=" + customBooks +
                ", deviceInfo=" + deviceInfo +
                '}';
    }
}
