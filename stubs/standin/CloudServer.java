// Stand-in for the vendor cloud, which cannot be had: the API behind Common/Api.API_HOST
// (".../svc/api/<code>") and the OSS token service behind Api.API_OSS (".../picturebook/api/104"); it
// also starts the stand-in of the Aliyun OSS bucket (ObjectStoreServer, on a free port) whose address
// the token gives. Written from the app's calls (Common/Account, LoginActivity, SearchIsbnActivity,
// ScanIsbnActivity, BooknameFragment, MusicStoreActivity, MusicSearchActivity,
// DeviceInfoActivity_back, utils/OssUtil) and the beans they parse.
// Books and music come from stubs/standin/data/books.json and music.json (or the folder of the system
// property "standin.data"); a book may have no name, and the name search passes it over. Binds to
// 127.0.0.1 only.
//
// API calls are POST with form-urlencoded bodies; answers are {error, msg, data} (BaseResponse).
//   /svc/api/102  phone, type                  -> prints "SMS code for <phone>: <code>"; error 0
//   /svc/api/101  phone, checknum, rId, ...    -> data UserInfo; a wrong code gives error 1 "验证码错误"
//   /svc/api/166  bookName, pageIndex (from 0), pageSize, orderId -> data PageBooksInfo {content: [BookInfo]}
//   /svc/api/167  isbn                         -> data JuHeIsbn {binding, title, isbn13}
//   /svc/api/168  isbn                         -> data IsbnBook {coverUrl, isbn, name, url, id, isExist}
//                 an unknown isbn gives error -1 with a msg (168: data {})
//   /svc/api/182  typeId (0-3), pageIndex (from 0), pageSize, orderId -> data PageMusicInfo {content: [MusicInfo]}
//   /svc/api/186  musicName, pageIndex, pageSize (every type is searched) -> data PageMusicInfo
//   /svc/api/203, /svc/api/211  sender, recipients, content -> error 0
//   /picturebook/api/104 -> {StatusCode: 200, AccessKeyId, AccessKeySecret, SecurityToken, Expiration,
//                           Bucket, Endpoint (the ObjectStoreServer)}
//   GET  /files/cover/<isbn>.png, /files/book/<isbn>.zip, /files/music/<id>.mp3
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;


public class CloudServer {

    /** The bucket custom books are uploaded to. */
    public static final String BUCKET = "smbooks";

    /** books.json: {"books": [{"id", "isbn", "name", "binding"}]} */
    static class Books {
        List<BookData> books;
    }

    static class BookData {
        long id;
        String isbn;
        String name;
        String binding;
    }

    /** music.json: {"music": [{"id", "type" (0 儿歌, 1 故事, 2 英语, 3 古诗), "name", "author", "createTime"}]} */
    static class Music {
        List<MusicData> music;
    }

    static class MusicData {
        long id;
        int type;
        String name;
        String author;
        String createTime;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final List<BookData> books;
    private final List<MusicData> music;
    private final byte[] cover;
    private final byte[] mp3;
    /** phone -> the SMS code last issued for it, until a login uses it */
    private final Map<String, String> codes = Collections.synchronizedMap(new HashMap<String, String>());
    private final ObjectStoreServer store;

    private CloudServer(int port) throws IOException {
        String dir = System.getProperty("standin.data", "stubs/standin/data");
        books = read(new File(dir, "books.json"), Books.class).books;
        music = read(new File(dir, "music.json"), Music.class).music;
        cover = Http.png(120, 160, 0x7EC8E3);
        mp3 = Http.mp3(523, 1, 32);
        store = ObjectStoreServer.start(0, BUCKET);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    sendJson(exchange, 500, result(-1, e.toString(), null));
                }
            }
        });
        server.start();
    }

    public static CloudServer start(int port) throws IOException {
        return new CloudServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String apiHost() {
        return "http://127.0.0.1:" + port() + "/svc/api/";
    }

    public void stop() {
        server.stop(0);
        store.stop();
    }

    /** The SMS code last issued for phone and not yet used, or null. */
    public String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The bytes stored in the bucket under key, or null. */
    public byte[] object(String key) {
        return store.object(key);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        CloudServer s = start(port);
        System.out.println("CloudServer listening on http://127.0.0.1:" + s.port() + "/ ("
                + s.books.size() + " books, " + s.music.size() + " songs)");
        System.out.println("OSS bucket " + BUCKET + " at " + s.store.endpoint());
        System.out.println("  -Dsm.api.host=" + s.apiHost());
        System.out.println("  -Dsm.api.oss=http://127.0.0.1:" + s.port() + "/picturebook/api/104");
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = Http.params(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(method)) {
            params.putAll(Http.params(new String(Http.readAll(exchange.getRequestBody()), "UTF-8")));
        }
        System.out.println("CloudServer: " + method + " " + path + " " + params);
        if (path.startsWith("/svc/api/")) {
            api(exchange, path.substring("/svc/api/".length()), params);
        } else if (path.equals("/picturebook/api/104")) {
            sendJson(exchange, 200, stsToken());
        } else if (path.startsWith("/files/cover/") && path.endsWith(".png")) {
            String isbn = path.substring("/files/cover/".length(), path.length() - ".png".length());
            if (findBook(isbn) == null) {
                sendJson(exchange, 404, result(-1, "no book " + isbn, null));
            } else {
                Http.send(exchange, 200, "image/png", cover);
            }
        } else if (path.startsWith("/files/book/") && path.endsWith(".zip")) {
            BookData book = findBook(path.substring("/files/book/".length(), path.length() - ".zip".length()));
            if (book == null) {
                sendJson(exchange, 404, result(-1, "no book " + path, null));
            } else {
                Http.send(exchange, 200, "application/zip", bookZip(book));
            }
        } else if (path.startsWith("/files/music/") && path.endsWith(".mp3")) {
            String id = path.substring("/files/music/".length(), path.length() - ".mp3".length());
            if (findMusic(id) == null) {
                sendJson(exchange, 404, result(-1, "no music " + id, null));
            } else {
                Http.send(exchange, 200, "audio/mpeg", mp3);
            }
        } else {
            sendJson(exchange, 404, result(-1, "no such path " + path, null));
        }
    }

    private void api(HttpExchange exchange, String code, Map<String, String> p) throws IOException {
        Object body;
        if (code.equals("102")) {
            body = sendCode(p.get("phone"));
        } else if (code.equals("101")) {
            body = login(p);
        } else if (code.equals("166")) {
            body = searchBooks(p);
        } else if (code.equals("167")) {
            BookData book = findBook(p.get("isbn"));
            body = book == null ? result(-1, "未找到该书籍", null) : result(0, "查询成功", juHeIsbn(book));
        } else if (code.equals("168")) {
            BookData book = findBook(p.get("isbn"));
            body = book == null ? result(-1, "未找到该书籍", new LinkedHashMap<String, Object>())
                    : result(0, "查询成功", isbnBook(book));
        } else if (code.equals("182")) {
            body = musicList(p);
        } else if (code.equals("186")) {
            body = musicSearch(p);
        } else if (code.equals("203")) {
            body = result(0, "推送成功", null);
        } else if (code.equals("211")) {
            body = result(0, "已通知设备升级", null);
        } else {
            sendJson(exchange, 404, result(-1, "no such api " + code, null));
            return;
        }
        sendJson(exchange, 200, body);
    }

    private Map<String, Object> sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return result(0, "验证码已发送", null);
    }

    private Map<String, Object> login(Map<String, String> p) {
        String phone = p.get("phone");
        String code = codes.get(phone);
        if (code == null || !code.equals(p.get("checknum"))) {
            return result(1, "验证码错误", null);
        }
        codes.remove(phone);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("customerId", "user_" + phone);
        user.put("phone", phone);
        user.put("name", "");
        user.put("rID", p.get("rId"));
        user.put("loginTime", System.currentTimeMillis());
        return result(0, "登录成功", user);
    }

    private Map<String, Object> searchBooks(Map<String, String> p) {
        String key = p.get("bookName") == null ? "" : p.get("bookName").trim().toLowerCase();
        List<Map<String, Object>> found = new ArrayList<>();
        for (BookData book : books) {
            if (book.name != null && book.name.toLowerCase().contains(key)) {
                found.add(bookInfo(book));
            }
        }
        return result(0, "查询成功", page(found, p, 20));
    }

    private Map<String, Object> musicList(Map<String, String> p) {
        int type = Http.parseInt(p.get("typeId"), 0);
        List<Map<String, Object>> found = new ArrayList<>();
        for (MusicData m : music) {
            if (m.type == type) {
                found.add(musicInfo(m));
            }
        }
        return result(0, "查询成功", page(found, p, 30));
    }

    private Map<String, Object> musicSearch(Map<String, String> p) {
        String key = p.get("musicName") == null ? "" : p.get("musicName").trim().toLowerCase();
        List<Map<String, Object>> found = new ArrayList<>();
        for (MusicData m : music) {
            if (m.name.toLowerCase().contains(key)) {
                found.add(musicInfo(m));
            }
        }
        return result(0, "查询成功", page(found, p, 30));
    }

    /** One page (pageIndex from 0, pageSize) of all items, with the fields of PageInfo. */
    private static Map<String, Object> page(List<Map<String, Object>> all, Map<String, String> p, int defSize) {
        int index = Math.max(0, Http.parseInt(p.get("pageIndex"), 0));
        int size = Http.parseInt(p.get("pageSize"), defSize);
        if (size < 1) {
            size = defSize;
        }
        int from = (int) Math.min(all.size(), (long) index * size);
        int to = Math.min(all.size(), from + size);
        int totalPages = (all.size() + size - 1) / size;
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("content", new ArrayList<>(all.subList(from, to)));
        page.put("size", size);
        page.put("number", index);
        page.put("totalPages", totalPages);
        page.put("totalElements", all.size());
        page.put("numberOfElements", to - from);
        page.put("first", index == 0);
        page.put("last", index >= totalPages - 1);
        return page;
    }

    private Map<String, Object> bookInfo(BookData book) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("bookId", book.id);
        json.put("id", book.id);
        json.put("coverUrl", coverUrl(book));
        json.put("bookName", book.name);
        json.put("isMultiLanguage", false);
        json.put("ISBN", book.isbn);
        json.put("isbn", book.isbn);
        json.put("url", zipUrl(book));
        json.put("downUrl", zipUrl(book));
        return json;
    }

    private static Map<String, Object> juHeIsbn(BookData book) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("binding", book.binding);
        json.put("title", book.name);
        json.put("isbn13", book.isbn);
        return json;
    }

    private Map<String, Object> isbnBook(BookData book) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("coverUrl", coverUrl(book));
        json.put("isbn", book.isbn);
        json.put("name", book.name);
        json.put("url", zipUrl(book));
        json.put("id", book.id);
        json.put("isExist", false);
        return json;
    }

    private Map<String, Object> musicInfo(MusicData m) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", m.id);
        json.put("musicType", m.type);
        json.put("Mp3Name", m.name + ".mp3");
        json.put("musicName", m.name);
        json.put("Mp3Path", "http://127.0.0.1:" + port() + "/files/music/" + m.id + ".mp3");
        json.put("author", m.author);
        json.put("singerName", m.author);
        json.put("createTime", m.createTime);
        return json;
    }

    private String coverUrl(BookData book) {
        return "http://127.0.0.1:" + port() + "/files/cover/" + book.isbn + ".png";
    }

    private String zipUrl(BookData book) {
        return "http://127.0.0.1:" + port() + "/files/book/" + book.isbn + ".zip";
    }

    /** Temporary credentials in the shape of an Aliyun STS answer, plus where the bucket is. */
    private Map<String, Object> stsToken() {
        String token = hex(32);
        store.allowToken(token);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("StatusCode", 200);
        json.put("AccessKeyId", "STS." + hex(8));
        json.put("AccessKeySecret", hex(16));
        json.put("SecurityToken", token);
        json.put("Expiration", format.format(new Date(System.currentTimeMillis() + 3600 * 1000L)));
        json.put("Bucket", BUCKET);
        json.put("Endpoint", store.endpoint());
        return json;
    }


    /** A book's offline package: target.json and its cover. */
    private byte[] bookZip(BookData book) throws IOException {
        Map<String, Object> target = new LinkedHashMap<>();
        target.put("bookName", book.name);
        target.put("cover", "cover.png");
        target.put("author", "");
        target.put("audioAuthor", "");
        target.put("isMultiLanguage", false);
        target.put("Lang1", "Chinese");
        target.put("Lang2", "");
        target.put("ISBN", book.isbn);
        // The package holds no pages: images stays empty and the only file besides target.json is
        // the shared cover, where a real book package would carry its page images.
        target.put("images", new ArrayList<Object>());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("target.json"));
        zip.write(gson.toJson(target).getBytes("UTF-8"));
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry("cover.png"));
        zip.write(cover);
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    private BookData findBook(String isbn) {
        for (BookData book : books) {
            if (book.isbn.equals(isbn)) {
                return book;
            }
        }
        return null;
    }

    private MusicData findMusic(String id) {
        for (MusicData m : music) {
            if (String.valueOf(m.id).equals(id)) {
                return m;
            }
        }
        return null;
    }

    private static Map<String, Object> result(int error, String msg, Object data) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("error", error);
        json.put("msg", msg);
        json.put("data", data);
        return json;
    }

    private <T> T read(File file, Class<T> type) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            return gson.fromJson(reader, type);
        } finally {
            reader.close();
        }
    }

    private void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        Http.send(exchange, status, "application/json; charset=utf-8", gson.toJson(body).getBytes("UTF-8"));
    }





    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

}
