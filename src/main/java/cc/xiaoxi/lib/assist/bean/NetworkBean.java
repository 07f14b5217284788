package cc.xiaoxi.lib.assist.bean;

import android.net.wifi.WifiInfo;

public class NetworkBean extends BaseBean {
    public boolean isConnected=false;//[true]-检查网络是否可用
    public boolean isWifiAvailable=false;//[true]-检查wifi是否可用

    public Type type;//连接类型
    public Work work;//工作方式

    public String ip;//本机的地址
    // transient: WifiInfo is a framework object, not a bean; Gson cannot write its private fields, so
    // the JSON that NetworkReceiver broadcasts leaves it out
    public transient WifiInfo wifiInfo;

    /**
     * The codes are single bits (1, 2, 4, 8), so they could be combined as flags; the field is
     * private and unused outside the constructor.
     */
    public static enum Type{
        None(0x1),
        Mobile(0x2),
        Wifi(0x4),
        Other(0x8);
        private int type;
        Type(int type){
            this.type=type;
        }
    }

    /**
     * value matches the network generation number, for example Net3G is 3; UnKnown is -1.
     */
    public static enum Work{
        UnKnown(-1),
        Wifi(1),
        Net2G(2),
        Net3G(3),
        Net4G(4);
        public int value=-1;
        Work(int value){
            this.value=value;
        }
    }

    @Override
    public String toString() {
        return "NetworkBean{" +
                "isConnected=" + isConnected +
                ", isWifiAvailable=" + isWifiAvailable +
                ", type=" + type +
                ", work=" + work +
                ", ip='" + ip + '\'' +
                ", wifiInfo=" + wifiInfo +
                '}';
    }
}
