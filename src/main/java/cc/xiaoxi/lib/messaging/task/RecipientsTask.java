/*
 * Receives UDP datagrams on a local port and passes each payload to a listener as text. initRun
 * binds the socket, stores the outcome in host.register and reports it through onRegister. Each
 * onLoop call then blocks in receive, forwards the message and pauses 100 ms, and stopRun closes
 * the socket and drops the packet. The socket, packet and buffer are shared between these calls,
 * so initRun has to run before onLoop does any work.
 */
package cc.xiaoxi.lib.messaging.task;

import android.content.Context;

import cc.xiaoxi.lib.assist.task.LoopTask;
import cc.xiaoxi.lib.assist.util.LogUtil;
import cc.xiaoxi.lib.assist.util.PhoneUtil;
import cc.xiaoxi.lib.messaging.MessageAssist;
import cc.xiaoxi.lib.messaging.bean.SocketHost;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * 接收者执行器
 */
public class RecipientsTask extends LoopTask {

    public DatagramSocket socket = null;
    public DatagramPacket packet = null;
    /**
     * One buffer is reused for every receive, and a datagram longer than 1024 bytes is cut to the
     * buffer size.
     */
    public byte data[] = new byte[1024];
    public SocketHost host;

    public RecipientsTask(Context context) {
        super(context);
        // Binding uses only the port; the IP from PhoneUtil is kept for logging and for the
        // onRegister callback.
        init(new SocketHost().setIp(PhoneUtil.getHostIP()).setPort(MessageAssist.PORT));
    }
    public RecipientsTask(Context context,SocketHost host) {
        super(context);
        init(host);
    }

    private void init(SocketHost host){
        this.host = host;
    }

    @Override
    public void initRun() {
        host.register=startSocket();
        if(onTaskListener!=null){
            onTaskListener.onRegister(host);
        }
    }

    @Override
    public void stopRun() {
        closeSocket();
        LogUtil.i(TAG, "stopRun");
    }

    @Override
    public void onLoop() {
        LogUtil.i(TAG, "onLoop");
        // register is false when binding failed, and then the call returns without receiving or
        // sleeping.
        if (host.register && !socket.isClosed()) {
            try {
                socket.receive(packet);
                if(onTaskListener!=null){
                    // getLength is the size of the datagram just received, so leftover bytes from
                    // a longer earlier message are not included.
                    onTaskListener.onRecipients(new String(packet.getData(), 0, packet.getLength()));
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册端口
     *
     * @return 注册成功TRUE 注册失败FALSE
     */
    private synchronized boolean startSocket() {
        // Stays true unless a SocketException is thrown; an existing socket or packet is reused
        // rather than created again.
        boolean registered = true;
        try {
            if (socket == null) {
                socket = new DatagramSocket(host.port);
            }
            // 创建接收类型数据报：
            if (packet == null) {
                packet = new DatagramPacket(data, data.length);
            }
        } catch (SocketException e) {
            e.printStackTrace();
            registered = false;
            LogUtil.d(TAG, "initRun 注册端口:" + host.ip + ",port=" + host.port + ":已被占用");
        }
        return registered;

    }

    /**
     * 关闭端口
     */
    private synchronized void closeSocket() {
        // 关闭端口
        if (socket != null && !socket.isClosed()) {
            socket.close();
            socket.disconnect();
        }
        // Clearing both lets a later startSocket create a fresh socket and packet.
        socket = null;
        packet = null;
        LogUtil.i(TAG, "closeSocket");
    }

    public OnTaskListener onTaskListener;

    public RecipientsTask setOnTaskListener(OnTaskListener onTaskListener){
        this.onTaskListener=onTaskListener;
        return this;
    }

    public static abstract class OnTaskListener {
        public abstract void onRegister(SocketHost host);
        public abstract void onStop();
        public abstract void onRecipients(String msg);
    }
}
