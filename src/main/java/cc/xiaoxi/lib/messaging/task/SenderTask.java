/*
 * Sends one Response as a JSON UDP datagram. initRun picks the destination, using the IPv4 limited
 * broadcast address when no recipient IP is set and MessageAssist.PORT when the port is not
 * positive. It then opens a socket and builds the packet, and startRun sends it and tears
 * everything down through stopRun.
 */
package cc.xiaoxi.lib.messaging.task;

import android.content.Context;

import cc.xiaoxi.lib.assist.task.BaseTask;
import cc.xiaoxi.lib.messaging.MessageAssist;
import cc.xiaoxi.lib.messaging.bean.Response;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * 发送者执行器
 */
public class SenderTask extends BaseTask {

    public InetAddress ip = null;
    public DatagramSocket socket = null;
    public DatagramPacket packet = null;
    public Response response ;

    public SenderTask(Context context) {
        super(context);
        initData(null);
    }

    public SenderTask(Context context,Response response) {
        super(context);
        initData(response);
    }

    private void initData(Response response) {
        this.response=response;
        if(this.response==null){
            // A null response becomes an empty one, whose constructor also creates recipients, so
            // initRun never dereferences null there.
            this.response= new Response();
        }
    }

    @Override
    public void initRun() {
        try {
            if (response.recipients.ip == null) {
                ip = InetAddress.getByName("255.255.255.255");
            } else {
                ip = InetAddress.getByName(response.recipients.ip);
            }
            if(response.recipients.port<=0){
            	// The default is written back into the response before it is serialized, so the
            	// JSON records the port actually used.
            	response.recipients.port=MessageAssist.PORT;
            }
            if (socket == null) {
                socket = new DatagramSocket();
            }
            // getBytes here and new String in RecipientsTask both use the platform default
            // charset, which is UTF-8 on Android.
            String msg=new Gson().toJson(response);
            if (packet == null) {
                packet = new DatagramPacket(msg.getBytes(),
                        msg.getBytes().length, ip, response.recipients.port);
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startRun() {
        try {
            // Sending closes the socket right away, so each SenderTask sends one datagram per
            // initRun. No packet means initRun failed (address or socket); nothing is sent then.
            if (packet != null) {
                socket.send(packet);
            }
            stopRun();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopRun() {
        // The null checks let stopRun run after a failed initRun, or a second time, without error.
        if (socket != null) {
            socket.close();
            socket.disconnect();
            socket = null;
        }
        if (packet != null) {
            packet = null;
        }
    }

}
