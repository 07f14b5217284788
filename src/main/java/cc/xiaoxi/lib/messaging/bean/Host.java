/*
 * Holds a socket endpoint as a public port and IP address; each setter returns the same instance
 * so calls can be chained.
 */
package cc.xiaoxi.lib.messaging.bean;

import cc.xiaoxi.lib.assist.bean.BaseBean;

/**
 * Socket 配置
 */
public class Host extends BaseBean {
    public int port;
    public String ip;

    public Host setPort(int port){
        this.port=port;
        return this;
    }

    public Host setIp(String ip){
        this.ip=ip;
        return this;
    }

    @Override
    public String toString() {
        return "Host{" +
                "port=" + port +
                ", ip='" + ip + '\'' +
                '}';
    }
}
