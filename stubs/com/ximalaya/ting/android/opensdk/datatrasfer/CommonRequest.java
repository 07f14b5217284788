// Stand-in for the Ximalaya open SDK client (com.ximalaya.ting.android.opensdk), written from the
// app's calls. It asks the audio-store stand-in (stubs/standin/AudioStoreServer) over HTTP at the
// address of the system property "ximalaya.host" (default http://127.0.0.1:18082), passing the
// app's parameter map on as query parameters, and reads the JSON answer with Gson.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CommonRequest {

    private static final String DEFAULT_HOST = "http://127.0.0.1:18082";

    private static CommonRequest instance;

    private Context context;
    // The audio store asks for no key; the secret is only kept.
    private String appSecret;

    private CommonRequest() {
    }

    public static synchronized CommonRequest getInstanse() {
        if (instance == null) {
            instance = new CommonRequest();
        }
        return instance;
    }

    public void init(Context context, String appSecret) {
        this.context = context.getApplicationContext();
        this.appSecret = appSecret;
    }

    /** Albums of a tag: tag_name, category_id, calc_dimension, page, count. */
    public static void getAlbumList(Map<String, String> params, IDataCallBack<AlbumList> callBack) {
        request("/albums/list", params, AlbumList.class, callBack);
    }

    /** Tracks of an album: album_id, sort (asc/desc), page, count. */
    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
        request("/albums/browse", params, TrackList.class, callBack);
    }

    /** Tracks found by keyword: q, category_id, page, count. */
    public static void getSearchedTracks(Map<String, String> params, IDataCallBack<SearchTrackList> callBack) {
        request("/search/tracks", params, SearchTrackList.class, callBack);
    }

    private static <T> void request(String path, Map<String, String> params, final Class<T> type,
                                    final IDataCallBack<T> callBack) {
        // Unlike the Ximalaya SDK, which adds its app key, a timestamp, a nonce and a signature
        // made with the app secret to every request, this query carries only the caller's
        // parameters.
        final String url = System.getProperty("ximalaya.host", DEFAULT_HOST) + path + "?" + query(params);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    final int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        final String message = read(conn.getErrorStream());
                        conn.disconnect();
                        postError(callBack, code, message);
                        return;
                    }
                    final T result = new Gson().fromJson(read(conn.getInputStream()), type);
                    conn.disconnect();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(result);
                        }
                    });
                } catch (Exception e) {
                    postError(callBack, -1, e.toString());
                }
            }
        }, "ximalaya-request");
        thread.setDaemon(true);
        thread.start();
    }

    private static void postError(final IDataCallBack<?> callBack, final int code, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(code, message);
            }
        });
    }

    private static String query(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : new HashMap<String, String>(params).entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
