/*
 * Bare SSID and password pair, without customerId, db_id or Serializable support.
 */
package cc.xiaoxi.sm_mobile.bean;

public class SimplifyBindInfo {
    public String ssid;
    public String pass;

    @Override
    public String toString() {
        return "SimplifyBindInfo{" +
                "ssid='" + ssid + '\'' +
                ", pass='" + pass + '\'' +
                '}';
    }
}
