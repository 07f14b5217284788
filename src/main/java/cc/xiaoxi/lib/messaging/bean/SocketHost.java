/*
 * Adds a customer id and a register flag to Host, and RecipientsTask sets register to whether its
 * port bound. The overrides only narrow the return type, so chains that start with setIp or
 * setPort can go on to setCustomerId.
 */
package cc.xiaoxi.lib.messaging.bean;

/**
 * Socket 配置
 */
public class SocketHost extends Host {

    public String customerId ;
    public boolean register ;

    @Override
    public SocketHost setIp(String ip) {
        super.setIp(ip);
        return this;
    }

    @Override
    public SocketHost setPort(int port) {
        super.setPort(port);
        return this;
    }

    public SocketHost setCustomerId(String customerId){
        this.customerId=customerId;
        return this;
    }

    @Override
    public String toString() {
        return "SocketHost{" +
                "register=" + register +
                ", customerId='" + customerId + '\'' +
                "} " + super.toString();
    }
}
