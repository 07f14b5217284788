/*
 * Holds two SocketHost endpoints, one for the user and one for the device. Both are created with
 * the object, so neither starts out null.
 */
package cc.xiaoxi.sm_mobile.bean;

import cc.xiaoxi.lib.messaging.bean.SocketHost;

public class LocalHost {
    public SocketHost userHost = new SocketHost();
    public SocketHost devHost = new SocketHost();

    @Override
    public String toString() {
        return "LocalHost{" +
                "userHost=" + userHost +
                ", devHost=" + devHost +
                '}';
    }
}
