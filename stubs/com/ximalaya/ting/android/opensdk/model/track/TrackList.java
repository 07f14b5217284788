// Stand-in for the Ximalaya open SDK client (com.ximalaya.ting.android.opensdk), written from the
// app's calls: one page of an album's tracks as the audio store answers it.
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

public class TrackList {

    private List<Track> tracks;
    private int totalPage;

    public List<Track> getTracks() {
        return tracks;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
