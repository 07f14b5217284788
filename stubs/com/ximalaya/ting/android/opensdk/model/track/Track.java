// Stand-in for the Ximalaya open SDK client (com.ximalaya.ting.android.opensdk), written from the
// app's calls: one track of the audio store, read by Gson from the store's answer.
package com.ximalaya.ting.android.opensdk.model.track;

public class Track {

    private long id;
    private String trackTitle;
    private String coverUrlMiddle;
    private String playUrl64;

    public long getDataId() {
        return id;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public String getPlayUrl64() {
        return playUrl64;
    }
}
