// Stand-in for the audio store behind the Ximalaya open SDK, written from the app's calls through
// the CommonRequest stand-in: albums by tag, tracks by album and track search by keyword, paged,
// from stubs/standin/data/audiostore.json (or the folder of the system property "standin.data").
// It also serves the tracks' audio (one short MP3 of a sine tone, encoded with jump3r at start)
// and the album covers (one small PNG made at start). Binds to 127.0.0.1 only.
//
//   GET /albums/list?tag_name=&category_id=&page=&count=   -> {albums, totalCount, totalPage, currentPage}
//   GET /albums/browse?album_id=&sort=asc|desc&page=&count= -> {albumId, tracks, totalCount, totalPage, currentPage}
//   GET /search/tracks?q=&category_id=&page=&count=         -> {tracks, totalCount, totalPage, currentPage}
//   GET /audio/<trackId>.mp3, GET /cover/<albumId>.png
// page starts at 1, count defaults to 10; other parameters (calc_dimension) are accepted and unused.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;


import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


public class AudioStoreServer {

    private static final int DEFAULT_COUNT = 10;

    /** audiostore.json: {"albums": [{"id", "tag", "category", "title", "tracks": [{"id", "title"}]}]} */
    static class Store {
        List<AlbumData> albums;
    }

    static class AlbumData {
        long id;
        String tag;
        int category;
        String title;
        List<TrackData> tracks;
    }

    static class TrackData {
        long id;
        String title;
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Store store;
    private final byte[] mp3;
    private final byte[] cover;

    private AudioStoreServer(int port) throws IOException {
        File file = new File(System.getProperty("standin.data", "stubs/standin/data"), "audiostore.json");
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        store = gson.fromJson(reader, Store.class);
        reader.close();
        mp3 = Http.mp3(440, 2, 64);
        cover = Http.png(100, 100, 0xF5A623);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (RuntimeException e) {
                    sendJson(exchange, 500, error(500, e.toString()));
                }
            }
        });
        server.start();
    }

    public static AudioStoreServer start(int port) throws IOException {
        return new AudioStoreServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18082;
        AudioStoreServer audio = start(port);
        System.out.println("AudioStoreServer listening on http://127.0.0.1:" + audio.port() + "/ ("
                + audio.store.albums.size() + " albums)");
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = Http.params(exchange.getRequestURI().getRawQuery());
        System.out.println("AudioStoreServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        if (path.equals("/albums/list")) {
            albumList(exchange, params);
        } else if (path.equals("/albums/browse")) {
            albumTracks(exchange, params);
        } else if (path.equals("/search/tracks")) {
            searchTracks(exchange, params);
        } else if (path.startsWith("/audio/") && path.endsWith(".mp3")) {
            long id = parseLong(path.substring("/audio/".length(), path.length() - ".mp3".length()));
            if (findTrack(id) == null) {
                sendJson(exchange, 404, error(404, "no track " + id));
            } else {
                Http.send(exchange, 200, "audio/mpeg", mp3);
            }
        } else if (path.startsWith("/cover/") && path.endsWith(".png")) {
            long id = parseLong(path.substring("/cover/".length(), path.length() - ".png".length()));
            if (findAlbum(id) == null) {
                sendJson(exchange, 404, error(404, "no album " + id));
            } else {
                Http.send(exchange, 200, "image/png", cover);
            }
        } else {
            sendJson(exchange, 404, error(404, "no such path " + path));
        }
    }

    private void albumList(HttpExchange exchange, Map<String, String> params) throws IOException {
        String tag = params.get("tag_name");
        String category = params.get("category_id");
        List<Map<String, Object>> albums = new ArrayList<>();
        for (AlbumData album : store.albums) {
            // Albums keep the order of the data file here, whereas the Ximalaya open API ranks an
            // album list by calc_dimension (hottest, newest or most played).
            if ((tag == null || tag.equals(album.tag))
                    && (category == null || category.equals(String.valueOf(album.category)))) {
                albums.add(albumJson(album));
            }
        }
        Map<String, Object> body = page(albums, params);
        body.put("albums", body.remove("items"));
        sendJson(exchange, 200, body);
    }

    private void albumTracks(HttpExchange exchange, Map<String, String> params) throws IOException {
        long id = parseLong(params.get("album_id"));
        AlbumData album = findAlbum(id);
        if (album == null) {
            sendJson(exchange, 404, error(404, "no album " + params.get("album_id")));
            return;
        }
        List<Map<String, Object>> tracks = new ArrayList<>();
        for (TrackData track : album.tracks) {
            tracks.add(trackJson(album, track));
        }
        if ("desc".equals(params.get("sort"))) {
            Collections.reverse(tracks);
        }
        Map<String, Object> body = page(tracks, params);
        body.put("albumId", album.id);
        body.put("tracks", body.remove("items"));
        sendJson(exchange, 200, body);
    }

    private void searchTracks(HttpExchange exchange, Map<String, String> params) throws IOException {
        String q = params.get("q");
        if (q == null || q.trim().isEmpty()) {
            sendJson(exchange, 400, error(400, "q is empty"));
            return;
        }
        String key = q.trim().toLowerCase();
        String category = params.get("category_id");
        List<Map<String, Object>> tracks = new ArrayList<>();
        for (AlbumData album : store.albums) {
            if (category != null && !category.equals(String.valueOf(album.category))) {
                continue;
            }
            for (TrackData track : album.tracks) {
                if (track.title.toLowerCase().contains(key) || album.title.toLowerCase().contains(key)) {
                    tracks.add(trackJson(album, track));
                }
            }
        }
        Map<String, Object> body = page(tracks, params);
        body.put("tracks", body.remove("items"));
        sendJson(exchange, 200, body);
    }

    /** Cuts one page (page from 1, count) out of all items, with the totals. */
    private Map<String, Object> page(List<Map<String, Object>> all, Map<String, String> params) {
        int page = Math.max(1, Http.parseInt(params.get("page"), 1));
        int count = Http.parseInt(params.get("count"), DEFAULT_COUNT);
        if (count < 1) {
            count = DEFAULT_COUNT;
        }
        int from = Math.min(all.size(), (page - 1) * count);
        int to = Math.min(all.size(), from + count);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("items", new ArrayList<>(all.subList(from, to)));
        body.put("totalCount", all.size());
        body.put("totalPage", (all.size() + count - 1) / count);
        body.put("currentPage", page);
        return body;
    }

    private Map<String, Object> albumJson(AlbumData album) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", album.id);
        json.put("albumTitle", album.title);
        json.put("coverUrlSmall", coverUrl(album));
        return json;
    }

    private Map<String, Object> trackJson(AlbumData album, TrackData track) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", track.id);
        json.put("trackTitle", track.title);
        json.put("coverUrlMiddle", coverUrl(album));
        // Every track's play URL leads to the same generated tone, and every album's cover URL to
        // the same image, whereas the real store gives each track and album its own.
        json.put("playUrl64", "http://127.0.0.1:" + port() + "/audio/" + track.id + ".mp3");
        return json;
    }

    private String coverUrl(AlbumData album) {
        return "http://127.0.0.1:" + port() + "/cover/" + album.id + ".png";
    }

    private AlbumData findAlbum(long id) {
        for (AlbumData album : store.albums) {
            if (album.id == id) {
                return album;
            }
        }
        return null;
    }

    private TrackData findTrack(long id) {
        for (AlbumData album : store.albums) {
            for (TrackData track : album.tracks) {
                if (track.id == id) {
                    return track;
                }
            }
        }
        return null;
    }

    private static Map<String, Object> error(int code, String desc) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("error_code", code);
        json.put("error_desc", desc);
        return json;
    }

    private void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        Http.send(exchange, status, "application/json; charset=utf-8", gson.toJson(body).getBytes("UTF-8"));
    }




    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
