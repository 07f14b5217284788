// Stand-in for the Ximalaya open SDK client (com.ximalaya.ting.android.opensdk), written from the
// app's calls: one page of tracks found by keyword as the audio store answers it (the same shape
// as a page of an album's tracks).
package com.ximalaya.ting.android.opensdk.model.track;

public class SearchTrackList extends TrackList {
}
