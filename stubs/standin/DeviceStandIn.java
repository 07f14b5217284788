/*
 * Stand-in for the reading device (hardware, not rebuilt here), not the device itself: just enough
 * that the app's device calls work. It serves the device's HTTP API on 127.0.0.1:8080 (POST forms on
 * /10101 /10103 /10105 /10106 /10108 /10111, answered as BaseResponse JSON whose data is a JSON string)
 * and sends UDP messages (lib.messaging Response JSON) to the phone's port 55550.
 * State is kept in memory, seeded from stubs/standin/data/device.json.
 */
package standin;

import cc.xiaoxi.lib.messaging.bean.Response;
import cc.xiaoxi.lib.messaging.bean.SocketHost;
import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.Common.PushCode;
import cc.xiaoxi.sm_mobile.bean.BabyInfo;
import cc.xiaoxi.sm_mobile.bean.BindInfo;
import cc.xiaoxi.sm_mobile.bean.BookInfo;
import cc.xiaoxi.sm_mobile.bean.BookListInfo;
import cc.xiaoxi.sm_mobile.bean.DeviceInfo;
import cc.xiaoxi.sm_mobile.bean.MusicInfo;
import cc.xiaoxi.sm_mobile.bean.NotifyInfo;
import cc.xiaoxi.sm_mobile.bean.response.BaseResponse;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceStandIn {

    private static final String HOST = "127.0.0.1";

    private final Gson gson = new Gson();
    private HttpServer server;
    private DeviceInfo dev;              // 设备信息、书和四个音频列表
    private String userId;               // 绑定的用户 customerId（来自二维码）
    private Map<String, String> playing; // 正在播放（/10108 的参数），停止后为 null
    private String upgradeBy;            // 最近一次请求升级（/10111）的用户
    private String phoneHost;
    private int phonePort;

    public static DeviceStandIn start(int httpPort) throws IOException {
        DeviceStandIn d = new DeviceStandIn();
        Reader in = new InputStreamReader(new FileInputStream(
                new File(System.getProperty("standin.data", "stubs/standin/data"), "device.json")), "UTF-8");
        try {
            d.dev = d.gson.fromJson(in, DeviceInfo.class);
        } finally {
            in.close();
        }
        String phone = System.getProperty("standin.phone", "127.0.0.1:55550");
        d.phoneHost = phone.substring(0, phone.lastIndexOf(':'));
        d.phonePort = Integer.parseInt(phone.substring(phone.lastIndexOf(':') + 1));

        d.server = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
        HttpHandler handler = d.new Handler();
        for (String path : new String[]{"/10101", "/10103", "/10105", "/10106", "/10108", "/10111"}) {
            d.server.createContext(path, handler);
        }
        d.server.start();
        return d;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<BookInfo> books() {
        return dev.books;
    }

    /**
     * @param musicType 0=儿歌 music，1=故事 story，2=英语 english，3=国学 poetry（与 app 的 musicType 一致）
     */
    public synchronized List<MusicInfo> music(int musicType) {
        return list(musicType);
    }

    public synchronized BabyInfo babyInfo() {
        return dev.babyInfo;
    }

    public synchronized Map<String, String> playing() {
        return playing;
    }

    public synchronized String upgradeBy() {
        return upgradeBy;
    }

    /** 设备电量变化（/10106 查询时报告） */
    public synchronized void battery(String level) {
        dev.battery = level;
    }

    private ArrayList<MusicInfo> list(int musicType) {
        switch (musicType) {
            case Constant.MUSIC_TYPE_MUSIC:
                return dev.music;
            case Constant.MUSIC_TYPE_STORY:
                return dev.story;
            case Constant.MUSIC_TYPE_ENGLISH:
                return dev.english;
            case Constant.MUSIC_TYPE_POETRY:
                return dev.poetry;
        }
        return null;
    }

    private class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            Map<String, String> p = Http.params(new String(Http.readAll(ex.getRequestBody()), "UTF-8"));
            String path = ex.getHttpContext().getPath();
            System.out.println("device: " + path + " " + p);
            BaseResponse<String> r;
            synchronized (DeviceStandIn.this) {
                r = answer(path, p);
            }
            byte[] body = gson.toJson(r).getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    private BaseResponse<String> answer(String path, Map<String, String> p) {
        String type = p.get("type");
        if (path.equals("/10101")) {
            // 请求同步数据：1 书，2 音频
            if ("1".equals(type)) {
                BookListInfo list = new BookListInfo();
                list.content = dev.books;
                return ok(gson.toJson(list));
            } else if ("2".equals(type)) {
                Map<String, Object> lists = new LinkedHashMap<String, Object>();
                lists.put("english", dev.english);
                lists.put("music", dev.music);
                lists.put("poetry", dev.poetry);
                lists.put("story", dev.story);
                return ok(gson.toJson(lists));
            }
        } else if (path.equals("/10103")) {
            // 添加：1 书，2 音频
            if ("1".equals(type)) {
                BookInfo book = new BookInfo();
                book.bookName = p.get("bookName");
                book.ISBN = p.get("isbn");
                book.isbn = p.get("isbn");
                book.url = p.get("url");
                book.downUrl = p.get("url");
                book.coverUrl = p.get("coverUrl");
                book.id = Long.parseLong(p.get("id"));
                book.bookId = book.id;
                book.localpath = "/sdcard/xiaoxi/books/" + book.ISBN;
                book.isExist = true;
                int i = indexOfBook(book.ISBN);
                if (i == -1) {
                    dev.books.add(book);
                } else {
                    dev.books.set(i, book);
                }
                return ok(null);
            } else if ("2".equals(type)) {
                ArrayList<MusicInfo> musics = list(Integer.parseInt(p.get("musicType")));
                if (musics == null) {
                    return err("musicType");
                }
                MusicInfo music = new MusicInfo();
                music.Mp3Name = p.get("musicName");
                music.Mp3Path = p.get("musicPath");
                music.musicType = Integer.parseInt(p.get("musicType"));
                int i = indexOfMusic(musics, music.Mp3Name);
                if (i == -1) {
                    musics.add(music);
                } else {
                    musics.set(i, music);
                }
                return ok(null);
            }
        } else if (path.equals("/10105")) {
            // 删除：1 书（按 isbn），2 音频（按名字和类型）
            if ("1".equals(type)) {
                int i = indexOfBook(p.get("isbn"));
                if (i == -1) {
                    return err("未找到");
                }
                dev.books.remove(i);
                return ok(null);
            } else if ("2".equals(type)) {
                ArrayList<MusicInfo> musics = list(Integer.parseInt(p.get("musicType")));
                int i = musics == null ? -1 : indexOfMusic(musics, p.get("musicName"));
                if (i == -1) {
                    return err("未找到");
                }
                musics.remove(i);
                return ok(null);
            }
        } else if (path.equals("/10106")) {
            // 设备信息：1 查询（不带列表，列表由 /10101 同步），2 更新儿童信息
            if ("1".equals(type)) {
                DeviceInfo info = gson.fromJson(gson.toJson(dev), DeviceInfo.class);
                info.books = null;
                info.english = null;
                info.music = null;
                info.poetry = null;
                info.story = null;
                return ok(gson.toJson(info));
            } else if ("2".equals(type)) {
                BabyInfo baby = new BabyInfo();
                baby.nickname = p.get("nickname");
                baby.age = Integer.parseInt(p.get("age"));
                baby.sex = Integer.parseInt(p.get("sex"));
                dev.babyInfo = baby;
                return ok(null);
            }
        } else if (path.equals("/10108")) {
            // 播放：1 书，2 音频，3 停止
            if ("1".equals(type) || "2".equals(type)) {
                playing = p;
                System.out.println("device: playing " + p);
                return ok(null);
            } else if ("3".equals(type)) {
                playing = null;
                System.out.println("device: stopped");
                return ok(null);
            }
        } else if (path.equals("/10111")) {
            // 设备升级：这里只记下请求
            upgradeBy = p.get("customerId");
            System.out.println("device: upgrade requested by " + p.get("customerId") + ", already at " + dev.versions);
            return ok(null);
        }
        return err("type");
    }

    private int indexOfBook(String isbn) {
        for (int i = 0; i < dev.books.size(); i++) {
            if (dev.books.get(i).ISBN != null && dev.books.get(i).ISBN.equals(isbn)) {
                return i;
            }
        }
        return -1;
    }

    private int indexOfMusic(ArrayList<MusicInfo> musics, String name) {
        for (int i = 0; i < musics.size(); i++) {
            if (musics.get(i).Mp3Name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private BaseResponse<String> ok(String data) {
        BaseResponse<String> r = new BaseResponse<String>();
        r.error = 0;
        r.msg = "成功";
        r.data = data;
        return r;
    }

    private BaseResponse<String> err(String msg) {
        BaseResponse<String> r = new BaseResponse<String>();
        r.error = 1;
        r.msg = msg;
        return r;
    }


    /**
     * 读取 app 显示的绑定二维码（BindInfo 的 JSON：ssid, pass, customerId），记下用户，发送 10104
     */
    public void bind(String qrText) throws IOException {
        BindInfo info = gson.fromJson(qrText, BindInfo.class);
        synchronized (this) {
            userId = info.customerId;
        }
        System.out.println("device: joined Wi-Fi " + info.ssid + ", bound to user " + info.customerId);
        send(PushCode.CODE_BIND, null);
    }

    public void notifyUser(String title, String content) throws IOException {
        NotifyInfo n = new NotifyInfo();
        n.title = title;
        n.content = content;
        n.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        send(PushCode.CODE_NOTIFY, gson.toJson(n));
    }

    public void unbind() throws IOException {
        send(PushCode.CODE_UNBIND, null);
        synchronized (this) {
            userId = null;
        }
    }

    public void address() throws IOException {
        send(PushCode.CODE_SYNC_XIDEV, null);
    }

    private void send(int code, String data) throws IOException {
        Response r = new Response();
        r.code = code;
        r.data = data;
        synchronized (this) {
            r.sender = new SocketHost().setIp(HOST).setCustomerId(dev.customerId);
            r.recipients = new SocketHost().setIp(phoneHost).setPort(phonePort).setCustomerId(userId);
        }
        byte[] b = gson.toJson(r).getBytes("UTF-8");
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(HOST, 0));
        try {
            socket.send(new DatagramPacket(b, b.length, InetAddress.getByName(phoneHost), phonePort));
        } finally {
            socket.close();
        }
        System.out.println("device: sent " + code + " to " + phoneHost + ":" + phonePort + " (" + b.length + " bytes)");
    }

    private synchronized void printState() {
        System.out.println("info: " + gson.toJson(dev.babyInfo) + " id=" + dev.customerId + " user=" + userId
                + " versions=" + dev.versions + " battery=" + dev.battery);
        for (BookInfo book : dev.books) {
            System.out.println("book: " + book.ISBN + " " + book.bookName);
        }
        String[] names = {"music", "story", "english", "poetry"};
        for (int t = 0; t < 4; t++) {
            for (MusicInfo music : list(t)) {
                System.out.println(names[t] + ": " + music.Mp3Name);
            }
        }
        System.out.println("playing: " + playing);
    }

    public static void main(String[] args) throws IOException {
        DeviceStandIn d = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("device stand-in " + d.dev.customerId + ": http://" + HOST + ":" + d.port()
                + ", messages to udp " + d.phoneHost + ":" + d.phonePort);
        System.out.println("commands: bind <qr text> | notify <title> <content> | unbind | address | state");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            String[] cmd = line.split(" ", 3);
            try {
                if (cmd[0].equals("bind") && cmd.length > 1) {
                    d.bind(line.substring(5).trim());
                } else if (cmd[0].equals("notify") && cmd.length == 3) {
                    d.notifyUser(cmd[1], cmd[2]);
                } else if (cmd[0].equals("unbind")) {
                    d.unbind();
                } else if (cmd[0].equals("address")) {
                    d.address();
                } else if (cmd[0].equals("state")) {
                    d.printState();
                } else if (!line.isEmpty()) {
                    System.out.println("commands: bind <qr text> | notify <title> <content> | unbind | address | state");
                }
            } catch (Exception e) {
                System.out.println("device: " + e);
            }
        }
    }
}
