// Stand-in for the Aliyun OSS bucket the app uploads custom books to (utils/OssUtil, through the OSS
// Android SDK's putObject). With an IP endpoint such as http://127.0.0.1:<port> the SDK addresses
// objects path style, /<bucket>/<key>, signed with the STS credentials CloudServer hands out.
// Started by CloudServer, which issues the tokens; binds to 127.0.0.1 only. Keeps objects in memory.
//   PUT /<bucket>/<key>  needs an x-oss-security-token that CloudServer issued and a Content-Length;
//                        stores the body and answers 200 with ETag "<MD5 in upper-case hex>"
//   GET /<bucket>/<key>  answers the stored bytes
// Errors are OSS-style XML (<Error><Code>..</Code><Message>..</Message></Error>).
// A plain socket server, because com.sun.net.httpserver rewrites header names ("ETag" -> "Etag")
// and the SDK reads the response headers case-sensitively.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ObjectStoreServer {

    private final String bucket;
    private final ServerSocket serverSocket;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, byte[]> objects = Collections.synchronizedMap(new HashMap<String, byte[]>());

    private ObjectStoreServer(int port, String bucket) throws IOException {
        this.bucket = bucket;
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "ObjectStoreServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static ObjectStoreServer start(int port, String bucket) throws IOException {
        return new ObjectStoreServer(port, bucket);
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** The endpoint to give the OSS SDK. */
    public String endpoint() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** The bytes stored under key, or null. */
    public byte[] object(String key) {
        return objects.get(key);
    }

    /** Lets uploads signed with this STS security token in. */
    void allowToken(String token) {
        tokens.add(token);
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "ObjectStoreServer-conn").start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** One request per connection, answered with Connection: close. */
    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                }
            }
            if (line.length < 2) {
                return;
            }
            String method = line[0];
            String path = new URI(line[1]).getPath();
            System.out.println("ObjectStoreServer: " + method + " " + path);
            if (!path.startsWith("/" + bucket + "/")) {
                error(out, 404, "Not Found", "NoSuchBucket", "The specified bucket does not exist.");
                return;
            }
            String key = path.substring(bucket.length() + 2);
            if (method.equals("PUT")) {
                // Only the security token is checked here. The Authorization signature is never
                // verified, unlike OSS, which rejects a request whose signature does not match the
                // secret key.
                String token = headers.get("x-oss-security-token");
                if (token == null || !tokens.contains(token)) {
                    error(out, 403, "Forbidden", "AccessDenied", "The security token is not valid.");
                    return;
                }
                String length = headers.get("content-length");
                if (length == null) {
                    error(out, 411, "Length Required", "MissingContentLength", "Content-Length is missing.");
                    return;
                }
                byte[] data = readBytes(in, Integer.parseInt(length));
                objects.put(key, data);
                System.out.println("ObjectStoreServer: stored " + bucket + "/" + key + " (" + data.length + " bytes)");
                String head = "HTTP/1.1 200 OK\r\n"
                        + "ETag: \"" + md5(data) + "\"\r\n"
                        + "x-oss-request-id: " + UUID.randomUUID().toString().replace("-", "").toUpperCase() + "\r\n"
                        + "Content-Length: 0\r\n"
                        + "Connection: close\r\n\r\n";
                out.write(head.getBytes("ISO-8859-1"));
            } else if (method.equals("GET")) {
                byte[] data = objects.get(key);
                if (data == null) {
                    error(out, 404, "Not Found", "NoSuchKey", "The specified key does not exist.");
                    return;
                }
                String head = "HTTP/1.1 200 OK\r\n"
                        + "Content-Type: application/octet-stream\r\n"
                        + "ETag: \"" + md5(data) + "\"\r\n"
                        + "Content-Length: " + data.length + "\r\n"
                        + "Connection: close\r\n\r\n";
                out.write(head.getBytes("ISO-8859-1"));
                out.write(data);
            } else {
                // HEAD, DELETE and the other object operations OSS supports all get 405 in this
                // stub.
                error(out, 405, "Method Not Allowed", "MethodNotAllowed", method + " is not supported.");
            }
            out.flush();
        } catch (IOException | URISyntaxException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    private static void error(OutputStream out, int status, String reason, String code, String message)
            throws IOException {
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + message + "</Message></Error>").getBytes("UTF-8");
        String head = "HTTP/1.1 " + status + " " + reason + "\r\n"
                + "Content-Type: application/xml\r\n"
                + "Content-Length: " + xml.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes("ISO-8859-1"));
        out.write(xml);
        out.flush();
    }

    /** A header line without its CRLF; "" at the blank line or the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private static byte[] readBytes(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int off = 0;
        while (off < length) {
            int n = in.read(data, off, length - off);
            if (n == -1) {
                throw new IOException("body ended after " + off + " of " + length + " bytes");
            }
            off += n;
        }
        return data;
    }

    /** Upper-case hex MD5, as OSS gives in the ETag of a simple upload. */
    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02X", x & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
