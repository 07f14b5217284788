/*
 * Describes one message: an integer code, a string body, the recipient and sender endpoints, and a
 * timestamp taken when the object is built rather than when it is sent.
 */
package cc.xiaoxi.lib.messaging.bean;

import cc.xiaoxi.lib.assist.bean.BaseBean;

/**
 * 消息
 */

public class Response extends BaseBean {
    // message code
    public int code;
    // msg body
    public String data;
    // send HOST
    public SocketHost recipients ;
    // my HOST
    public SocketHost sender ;
    // send time
    public long time = System.currentTimeMillis();

    /**
     * Both endpoints start as empty SocketHost objects, so callers such as SenderTask can read or
     * set recipients.ip and port without a null check.
     */
    public Response() {
        this.recipients = new SocketHost();
        this.sender = new SocketHost();
    }

    /**
     * 发送对象
     */
    public Response setRecipients(SocketHost recipients){
        this.recipients=recipients;
        return this;
    }
    public Response setSender(SocketHost sender){
        this.sender=sender;
        return this;
    }
    public Response setData(String data){
        this.data=data;
        return this;
    }
    public Response setCode(int code){
        this.code=code;
        return this;
    }

    @Override
    public String toString() {
        return "Response{" +
                "code=" + code +
                ", time=" + time +
                ", data='" + data + '\'' +
                ", recipients=" + recipients +
                ", sender=" + sender +
                "} " + super.toString();
    }
}
