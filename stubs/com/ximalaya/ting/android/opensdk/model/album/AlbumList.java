// Stand-in for the Ximalaya open SDK client (com.ximalaya.ting.android.opensdk), written from the
// app's calls: one page of albums as the audio store answers it.
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class AlbumList {

    private List<Album> albums;
    private int totalPage;

    public List<Album> getAlbums() {
        return albums;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
