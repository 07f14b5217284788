/*
 * Lists the tracks of one album in ascending order, loading later pages on pull-up, with preview
 * playback. initData reads the Parcelable album and the MusicType from the intent. onCreate
 * requests page 1, and initActivity titles the screen with the album title and wires the list and
 * adapter. requestTracks sends album id, sort and page to CommonRequest.getTracks, and each reply
 * is kept in mTrackList for its page count. Its tracks become MusicInfo items flagged against the
 * device's downloaded list for the type and go to the adapter. isFirstLoad confines the load
 * dialog to the first request.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.adapter.MusicStoreAdapter;
import cc.xiaoxi.sm_mobile.bean.MusicInfo;
import cc.xiaoxi.sm_mobile.bean.MusicType;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.PlayUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;
import cc.xiaoxi.sm_mobile.view.base.TitleActivity;
import cc.xiaoxi.sm_mobile.view.pulltorefresh.PullToRefreshBase;
import cc.xiaoxi.sm_mobile.view.pulltorefresh.PullToRefreshListView;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XimalayaTracksActivity extends TitleActivity {
    private PullToRefreshListView contentListView;
    private MusicStoreAdapter contentAdapter;

    private Album album;
    private MusicType musicType;

    /**
     * Stays true until the first successful reply, so the dialog is shown only while no reply has
     * arrived.
     */
    private boolean isFirstLoad = true;

    /**
     * One-based page of the next request: raised by pull-up, and lowered again by a failed request
     * above page 1.
     */
    private int page = 1;

    /**
     * Replaced by every successful reply; only its total page count is read.
     */
    private TrackList mTrackList;

    private PlayUtil playUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is sent right after super.onCreate, which must already have filled album and
        // musicType, since requestTracks reads both.
        requestTracks();
        // Created after the first request is sent; used only by the adapter's play and stop
        // actions and by onDestroy.
        playUtil = new PlayUtil();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playUtil.stop();
    }

    @Override
    public void initData() {
        super.initData();
        // EXTRA_DATA holds an Album here; its id is sent with each request and its title is shown.
        album = getIntent().getParcelableExtra("EXTRA_DATA");
        musicType = (MusicType) getIntent().getSerializableExtra("EXTRA_TYPE");
    }

    @Override
    public void initActivity() {
        // album must be non-null here, as it is dereferenced at once.
        setTitle(album.getAlbumTitle());
        hideRightLayout();
        contentListView = (PullToRefreshListView) findViewById(R.id.ximalaya_tracks_activity_content_listview);
        contentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // mTrackList holds the last reply, and pull-up loads nothing until one has come;
                // loading stops at the last page it reports.
                if (mTrackList != null) {
                    LogUtil.i("page=" + page + ",max=" + mTrackList.getTotalPage());
                    // With getTotalPage() of 2, the first pull-up moves page from 1 to 2 and
                    // requests it; the next one only shows the toast.
                    if (page >= mTrackList.getTotalPage()) {
                        ToastUtils.showShort(getString(R.string.tips_page_max));
                    } else {
                        page++;
                        requestTracks();
                    }
                }

                // The indicator is ended after a fixed one-second delay whether or not a request
                // was sent.
                contentListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentListView.onRefreshComplete();
                    }
                }, 1000);
            }
        });

        contentAdapter = new MusicStoreAdapter(this);
        contentListView.setAdapter(contentAdapter);
        contentAdapter.setOnOptionsListener(onOptionsListener);
    }

    @Override
    public int getContentResID() {
        return R.layout.activity_ximalaya_tracks;
    }

    @Override
    public void onClick(View v) {

    }

    public void requestTracks() {
        Map<String, String> map = new HashMap<String, String>();
        // The id and page go as decimal strings; sort asc asks for ascending order.
        map.put("album_id", "" + album.getId());
        map.put("sort", "asc");
        map.put("page", "" + page);
        if (isFirstLoad) {
            showLoadDialog();
        }

        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(TrackList trackList) {
                // Unlike search, every reply is accepted without checking it against the current
                // page.
                mTrackList = trackList;
                ArrayList<MusicInfo> musics = new ArrayList<MusicInfo>();
                for (int i = 0; i < trackList.getTracks().size(); i++) {
                    Track track = trackList.getTracks().get(i);

                    MusicInfo music = new MusicInfo();

                    music.Mp3Name = track.getTrackTitle();
                    music.musicName = track.getTrackTitle();
                    music.coverUrl = track.getCoverUrlMiddle();
                    music.Mp3Path = track.getPlayUrl64();
                    music.id = track.getDataId();
                    music.musicType = musicType.type;

                    // musicType.type picks which device list is checked; any other type leaves
                    // isDown unset.
                    switch (musicType.type) {
                        case Constant.MUSIC_TYPE_MUSIC:
                            music.isDown = isDown(music, Account.getInstance().mDeviceInfo.music);
                            break;
                        case Constant.MUSIC_TYPE_STORY:
                            music.isDown = isDown(music, Account.getInstance().mDeviceInfo.story);
                            break;
                        case Constant.MUSIC_TYPE_ENGLISH:
                            music.isDown = isDown(music, Account.getInstance().mDeviceInfo.english);
                            break;
                        case Constant.MUSIC_TYPE_POETRY:
                            music.isDown = isDown(music, Account.getInstance().mDeviceInfo.poetry);
                            break;
                    }


                    musics.add(music);
                }
                // Every page, the first included, goes to the one-argument updata without
                // scrolling.
                contentAdapter.updata(musics);
                // Clearing the flag on the first success keeps later pages from showing or closing
                // the dialog here.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    closeLoadDialog();
                }
            }

            @Override
            public void onError(int code, String message) {
                // Closes the dialog on any error, including later pages where it was never shown.
                closeLoadDialog();
                // A later page that failed is asked for again on the next pull-up.
                if (page > 1) page--;
                ToastUtils.showShort(getString(R.string.tips_request_err));
            }
        });
    }

    // 判断音乐是否已经下载
    private boolean isDown(MusicInfo music, ArrayList<MusicInfo> local) {
        // Linear scan by Mp3Name, which holds the track title; a null list counts as nothing
        // downloaded.
        if (local != null) {
            for (int i = 0; i < local.size(); i++) {
                if (local.get(i).Mp3Name.equals(music.Mp3Name))
                    return true;
            }
            return false;
        }
        return false;
    }

    private MusicStoreAdapter.OnOptionsListener onOptionsListener = new MusicStoreAdapter.OnOptionsListener() {
        @Override
        public void onPlay(MusicInfo info) {
            super.onPlay(info);
            // Pauses whatever is playing, then plays info.Mp3Path, the track's getPlayUrl64 value.
            playUtil.pause();
            playUtil.playUrl(info.Mp3Path);
        }

        @Override
        public void onStop() {
            super.onStop();
            playUtil.stop();
        }
    };
}
