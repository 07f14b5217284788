/*
 * Searches tracks by a typed keyword inside one category and lists the results page by page, with
 * preview playback. initData reads the category id and MusicType from the intent. initActivity
 * wires the title edit field, the search button and the list. A search from onNext or the keyboard
 * resets page to 1, stores key and calls requestSearch, while pull-up raises page and reuses key.
 * The callback accepts a reply only if page and key still match what it was sent with, then turns
 * each track into a MusicInfo flagged against the device's downloaded list for the type and hands
 * it to the adapter.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.adapter.MusicStoreAdapter;
import cc.xiaoxi.sm_mobile.bean.MusicInfo;
import cc.xiaoxi.sm_mobile.bean.MusicType;
import cc.xiaoxi.sm_mobile.utils.PlayUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;
import cc.xiaoxi.sm_mobile.view.base.TitleActivity;
import cc.xiaoxi.sm_mobile.view.pulltorefresh.PullToRefreshBase;
import cc.xiaoxi.sm_mobile.view.pulltorefresh.PullToRefreshListView;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XimalayaSearchActivity extends TitleActivity {

    /**
     * Sent as category_id in every search request; read from the intent's EXTRA_DATA in initData.
     */
    private String categoryId;  // 分类
    /**
     * One-based page of the next request: reset to 1 by each new search, raised by pull-up, and
     * lowered again when a later page fails while still current.
     */
    private int page = 1;
    private PullToRefreshListView contentListview;
    /**
     * Last submitted keyword; pull-up searches it again, and replies for any other keyword are
     * dropped.
     */
    private String key = "";
    private MusicStoreAdapter contentAdapter;
    private MusicType musicType;

    /**
     * Set only by accepted replies and read only for its total page count; while it is null,
     * pull-up loads nothing.
     */
    private SearchTrackList mTrackList; // 分页控制

    /**
     * Created in onCreate and stopped in onDestroy; both list actions, play and stop, drive this
     * one instance.
     */
    private PlayUtil playUtil = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // EXTRA_DATA is the category id string here; EXTRA_TYPE is the MusicType whose type field
        // picks which downloaded list is checked.
        categoryId = getIntent().getStringExtra("EXTRA_DATA");
        musicType = (MusicType) getIntent().getSerializableExtra("EXTRA_TYPE");
    }

    @Override
    public void onNext() {
        super.onNext();
        // A new search always starts at page 1 with the field's current text; empty text ends in a
        // toast inside requestSearch.
        page = 1;
        key = titleLayout.editView.getText().toString();
        requestSearch(key);
        hideEdit(titleLayout.editView);
    }

    @Override
    public void initActivity() {
        showTitleEdit(getResources().getString(R.string.music_name
        ));
        setRightImage(0);
        setRightText(R.string.search);
        contentListview = (PullToRefreshListView) findViewById(R.id.ximalaya_search_activity_content_listview);
        contentAdapter = new MusicStoreAdapter(this);
        contentAdapter.setOnOptionsListener(onOptionsListener);
        contentListview.setAdapter(contentAdapter);

        // Returning false leaves the touch unconsumed, so the field still handles it after
        // showEdit.
        titleLayout.editView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showEdit(titleLayout.editView);
                return false;
            }
        });

        titleLayout.editView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same path as onNext, taken for the send action or an Enter key event; event can
                // be null for editor actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    page = 1;
                    key = titleLayout.editView.getText().toString();
                    requestSearch(key);
                    hideEdit(titleLayout.editView);
                }
                return false;
            }
        });
        contentListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Pull-down loads nothing; only pull-up fetches more.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The check runs before the increment, so it stops at the last page.
                if(mTrackList != null) {
                    // With getTotalPage() of 3, a pull-up at page 2 moves to page 3 and requests
                    // it, while at page 3 only the toast shows.
                    if(page >= mTrackList.getTotalPage()) {
                        ToastUtils.showShort(getString(R.string.tips_page_max));
                    } else {
                        page++;
                        requestSearch(key);
                    }
                }
                // The indicator is ended after a fixed one-second delay, not when the reply
                // arrives, and also when nothing was requested.
                contentListview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentListview.onRefreshComplete();
                    }
                }, 1000);
            }
        });
    }

    @Override
    public int getContentResID() {
        return R.layout.activity_ximalaya_search;
    }

    @Override
    public void onClick(View v) {
    }

    private void requestSearch(final String key) {
        // A null or empty key sends nothing and only shows a toast.
        if (key != null && key.length() > 0) {
            // The page is captured at send time so the callback can drop replies made stale by a
            // new search or a further pull-up.
            final int requestPage = page;
            Map<String, String> map = new HashMap<String, String>();
            map.put("q", key);
            map.put("category_id", categoryId);
            map.put("page", "" + page);//页码
            // The load dialog is used only for a first page; later pages rely on the pull-up
            // indicator.
            if (page == 1) {
                showLoadDialog();
            }
            CommonRequest.getSearchedTracks(map, new IDataCallBack<SearchTrackList>() {
                @Override
                public void onSuccess(SearchTrackList searchTrackList) {
                    // A null result, or the reply to an earlier search or page than the one now
                    // asked for, leaves the list unchanged; on page 1 the load dialog is then not
                    // closed by it.
                    if (searchTrackList != null && requestPage == page
                            && key.equals(XimalayaSearchActivity.this.key)) {

                        // Only accepted replies reach here, so the page count pull-up reads comes
                        // from the current keyword.
                        mTrackList = searchTrackList;

                        ArrayList<MusicInfo> musics = new ArrayList<MusicInfo>();
                        for (int i = 0; i < searchTrackList.getTracks().size(); i++) {
                            Track track = searchTrackList.getTracks().get(i);

                            MusicInfo music = new MusicInfo();

                            music.Mp3Name = track.getTrackTitle();
                            music.musicName = track.getTrackTitle();
                            music.coverUrl = track.getCoverUrlMiddle();
                            music.Mp3Path = track.getPlayUrl64();
                            music.id = track.getDataId();
                            // musicType.type sets both the stored type and which device list is
                            // searched; a type outside the four cases leaves isDown unset.
                            music.musicType = musicType.type;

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
                        // Page 1 calls updata with true and scrolls to the top; later pages call
                        // the one-argument form.
                        if (page == 1) {
                            contentAdapter.updata(musics, true);
                            contentListview.getRefreshableView().smoothScrollToPosition(0);
                        } else {
                            contentAdapter.updata(musics);
                        }
                        if (page == 1) {
                            closeLoadDialog();
                        }
                    }
                }

                @Override
                public void onError(int code, String message) {
                    // The dialog is closed on every error, even for later pages where it was never
                    // shown. A later page that failed is asked for again on the next pull-up.
                    closeLoadDialog();
                    // The increment is undone only if no newer search or page replaced this
                    // request: page 2 raised to 3 fails, goes back to 2, and the next pull-up asks
                    // for 3 again.
                    if (requestPage == page && page > 1) page--;
                    ToastUtils.showShort(getString(R.string.tips_request_err));
                }
            });
        } else {
            ToastUtils.showShort(R.string.tips_bookname_cannot_empty);
        }
    }

    // 判断音乐是否已经下载
    private boolean isDown(MusicInfo music, ArrayList<MusicInfo> local) {
        // Matches on Mp3Name, which is set from the track title, so any local item with the same
        // title counts as downloaded; a null list counts as nothing downloaded.
        if (local != null) {
            for (int i = 0; i < local.size(); i++) {
                if (local.get(i).Mp3Name.equals(music.Mp3Name)) {
                    return true;
                }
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
