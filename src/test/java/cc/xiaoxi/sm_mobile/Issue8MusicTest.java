package cc.xiaoxi.sm_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.activity.MainActivity;
import cc.xiaoxi.sm_mobile.activity.MusicActivity;
import cc.xiaoxi.sm_mobile.activity.MusicSearchActivity;
import cc.xiaoxi.sm_mobile.activity.MusicStoreActivity;
import cc.xiaoxi.sm_mobile.activity.XimalayaAlbumActivity;
import cc.xiaoxi.sm_mobile.activity.XimalayaSearchActivity;
import cc.xiaoxi.sm_mobile.activity.XimalayaTracksActivity;
import cc.xiaoxi.sm_mobile.bean.MusicInfo;
import cc.xiaoxi.sm_mobile.bean.UserInfo;
import cc.xiaoxi.sm_mobile.utils.CommonUtil;
import cc.xiaoxi.sm_mobile.view.pulltorefresh.PullToRefreshListView;

import com.ximalaya.ting.android.opensdk.model.album.Album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the music tab, the device's songs, the audio store and the own music store. */
public class Issue8MusicTest extends AppTestBase {

    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** The user logs out, so the next test starts from the login screen. */
    @After
    public void logOut() {
        Account.getInstance().clearLogin();
    }

    /** The phone's media player: the stand-in's MP3s last two seconds. */
    private void phonePlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
    }

    private ShadowMediaPlayer.State player() {
        return players.get(players.size() - 1).getState();
    }

    /** A finger tap on the view, from the root of its window (popup rows act on touch). */
    private static void tap(View target) {
        View root = target.getRootView();
        int[] r = new int[2], t = new int[2];
        root.getLocationInWindow(r);
        target.getLocationInWindow(t);
        float x = t[0] - r[0] + target.getWidth() / 2f, y = t[1] - r[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps the row (child n of the list on screen), then the popup's button. */
    private static void popup(PullToRefreshListView list, int child, int button) {
        idle();
        list.getRefreshableView().getChildAt(child).performClick();
        idle();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(p.getContentView().findViewById(button));
    }

    /** Drags the list up from its last row shown; the spinner goes after a second. */
    private static void pullUp(PullToRefreshListView list) throws Exception {
        ListView rows = list.getRefreshableView();
        float x = list.getWidth() / 2f, from = Math.min(list.getHeight() * 0.9f, rows.getChildAt(rows.getChildCount() - 1).getBottom() - 5);
        float to = Math.max(from - list.getHeight() * 0.8f, 1);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, to, 0));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static ListAdapter items(PullToRefreshListView list) {
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private static String name(PullToRefreshListView list, int i) {
        Object o = items(list).getItem(i);
        return o instanceof Album ? ((Album) o).getAlbumTitle() : ((MusicInfo) o).musicName;
    }

    private static PullToRefreshListView list(Activity a, int id) {
        return (PullToRefreshListView) a.findViewById(id);
    }

    private static <T extends Activity> ActivityController<T> started(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The device's songs as the app keeps them: "小学英语" left out. */
    private static int deviceSongs() {
        int n = 0;
        for (int t = 0; t < 4; t++) {
            for (MusicInfo m : device.music(t)) n += m.Mp3Name.contains("小学英语") ? 0 : 1;
        }
        return n;
    }

    /** Logged in and bound, the user opens the music tab (which syncs) and taps category n. */
    private MusicActivity category(String phone, int n) throws Exception {
        MainActivity main = bound(phone);
        main.findViewById(R.id.main_activity_musicstore_layout).performClick();
        idle();
        TextView sync = (TextView) main.findViewById(R.id.ximalaya_fragment_sync_text);
        waitFor(() -> sync.getText().length() > 0);
        ListView types = (ListView) main.findViewById(R.id.ximalaya_fragment_typelist);
        types.performItemClick(types.getChildAt(n), n, 0);
        return next(MusicActivity.class);
    }

    @Test
    public void musicTabShowsFourCategoriesAndSyncsTheDevice() throws Exception {
        MainActivity main = bound("13800000811");
        main.findViewById(R.id.main_activity_musicstore_layout).performClick();
        idle();
        TextView sync = (TextView) main.findViewById(R.id.ximalaya_fragment_sync_text);
        waitFor(() -> sync.getText().length() > 0);
        ListView types = (ListView) main.findViewById(R.id.ximalaya_fragment_typelist);
        String[] names = {"儿歌", "故事", "英语", "国学"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) types.getChildAt(i).findViewById(R.id.view_ximalaya_type_item_name_view)).getText());
        }
        long first = Account.getInstance().mDeviceInfo.syncMusicTime;
        Thread.sleep(5);
        main.findViewById(R.id.ximalaya_fragment_sync_btn).performClick();
        waitFor(() -> Account.getInstance().mDeviceInfo.syncMusicTime > first);
        String text = sync.getText().toString();
        assertTrue(text, text.startsWith("上次同步：") && text.endsWith("（共:" + deviceSongs() + "首)"));
        UserInfo stored = CommonUtil.getInstance().mLiteOrm.query(UserInfo.class).get(0);
        assertEquals(device.music(2).size() - 1, stored.deviceInfo.english.size());
        for (MusicInfo m : stored.deviceInfo.english) {
            assertFalse(m.Mp3Name.contains("小学英语"));
            assertEquals(m.Mp3Name.replace(".mp3", ""), m.musicName);
        }
    }

    @Test
    public void categorySongsPlayStopAndDeleteTwice() throws Exception {
        MusicActivity music = category("13800000812", 3);
        PullToRefreshListView list = list(music, R.id.music_activity_content_listview);
        assertEquals(device.music(3).size(), items(list).getCount());
        String song = device.music(3).get(0).Mp3Name;
        popup(list, 1, R.id.popup_view_read_layout);
        waitFor(() -> device.playing() != null);
        assertEquals(song, device.playing().get("musicName"));
        assertEquals("3", device.playing().get("musicType"));
        popup(list, 1, R.id.popup_view_stop_layout);
        waitFor(() -> device.playing() == null);
        for (int k = 0; k < 2; k++) {
            int before = device.music(3).size();
            String gone = device.music(3).get(0).Mp3Name;
            popup(list, 1, R.id.popup_view_delete_layout);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> Account.getInstance().mDeviceInfo.poetry.size() == before - 1);
            assertEquals(before - 1, device.music(3).size());
            assertEquals(before - 1, items(list).getCount());
            for (MusicInfo m : Account.getInstance().mDeviceInfo.poetry) assertFalse(gone.equals(m.Mp3Name));
        }
    }

    @Test
    public void audioStoreAlbumsTracksPreviewAndSend() throws Exception {
        phonePlayer();
        MusicActivity music = category("13800000813", 0);
        music.findViewById(R.id.title_view_right_layout).performClick();
        XimalayaAlbumActivity albums = next(XimalayaAlbumActivity.class);
        PullToRefreshListView list = list(albums, R.id.ximalaya_album_activity_listview);
        waitFor(() -> items(list).getCount() == 10);
        pullUp(list);
        waitFor(() -> items(list).getCount() == 11);
        pullUp(list);
        assertEquals(albums.getString(R.string.tips_page_max), toast());
        assertEquals(11, items(list).getCount());

        ListView rows = list.getRefreshableView();
        rows.setSelection(0);
        idle();
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        ActivityController<XimalayaTracksActivity> screen = started(XimalayaTracksActivity.class);
        PullToRefreshListView tracks = list(screen.get(), R.id.ximalaya_tracks_activity_content_listview);
        assertEquals("快乐儿歌精选", ((TextView) screen.get().findViewById(R.id.title_view_text)).getText());
        waitFor(() -> items(tracks).getCount() == 10);
        pullUp(tracks);
        waitFor(() -> items(tracks).getCount() == 12);
        pullUp(tracks);
        assertEquals(screen.get().getString(R.string.tips_page_max), toast());
        assertEquals(12, items(tracks).getCount());

        int last = tracks.getRefreshableView().getChildCount() - 1;
        popup(tracks, last, R.id.popup_view_read_layout);
        MusicInfo played = (MusicInfo) items(tracks).getItem(11);
        assertTrue(played.isPlaying);
        assertEquals(ShadowMediaPlayer.State.STARTED, player());
        assertEquals(DataSource.toDataSource(played.Mp3Path), players.get(players.size() - 1).getDataSource());
        popup(tracks, last, R.id.popup_view_stop_layout);
        assertEquals(ShadowMediaPlayer.State.END, player());

        popup(tracks, last, R.id.popup_view_add_layout);
        waitFor(() -> items(tracks).getCount() == 11);
        assertEquals(played.Mp3Path, device.music(0).get(device.music(0).size() - 1).Mp3Path);
        assertEquals("晚安歌", device.music(0).get(device.music(0).size() - 1).Mp3Name);
        popup(tracks, 1, R.id.popup_view_read_layout);
        assertEquals(ShadowMediaPlayer.State.STARTED, player());
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player());
    }

    @Test
    public void storeSearchPagesAndShowsTheEmptyKeyTip() throws Exception {
        phonePlayer();
        MusicActivity music = category("13800000814", 1);
        music.findViewById(R.id.title_view_right_layout).performClick();
        next(XimalayaAlbumActivity.class).findViewById(R.id.title_view_right_layout).performClick();
        XimalayaSearchActivity search = next(XimalayaSearchActivity.class);
        search.findViewById(R.id.title_view_right_layout).performClick();
        assertEquals(search.getString(R.string.tips_bookname_cannot_empty), toast());

        PullToRefreshListView list = list(search, R.id.ximalaya_search_activity_content_listview);
        EditText key = (EditText) search.findViewById(R.id.title_view_editview);
        key.setText("故事");
        search.findViewById(R.id.title_view_right_layout).performClick();
        waitFor(() -> items(list).getCount() == 10);
        pullUp(list);
        waitFor(() -> items(list).getCount() == 13);
        pullUp(list);
        assertEquals(search.getString(R.string.tips_page_max), toast());
        for (int i = 0; i < 13; i++) assertTrue(name(list, i), name(list, i).length() > 0);
        popup(list, list.getRefreshableView().getChildCount() - 1, R.id.popup_view_read_layout);
        assertTrue(((MusicInfo) items(list).getItem(12)).isPlaying);

        key.setText("Hello");
        search.findViewById(R.id.title_view_right_layout).performClick();
        waitFor(() -> items(list).getCount() == 1);
        assertEquals("Hello Song", name(list, 0));
        popup(list, 1, R.id.popup_view_read_layout);
        assertTrue(((MusicInfo) items(list).getItem(0)).isPlaying);
        assertEquals(ShadowMediaPlayer.State.STARTED, player());
    }

    @Test
    public void ownMusicStoreByIntentListsSearchesAndAdds() throws Exception {
        bound("13800000815");
        ActivityController<MusicStoreActivity> store = Robolectric.buildActivity(MusicStoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicStoreActivity.class).putExtra("EXTRA_TYPE", 0)).setup();
        PullToRefreshListView list = list(store.get(), R.id.musicstore_activity_content_listview);
        waitFor(() -> items(list).getCount() == 4);
        assertEquals("彩虹滑梯", name(list, 3));
        pullUp(list);
        assertEquals(store.get().getString(R.string.tips_page_max), toast());
        popup(list, 4, R.id.popup_view_add_layout);
        waitFor(() -> items(list).getCount() == 3);
        assertEquals("彩虹滑梯.mp3", device.music(0).get(device.music(0).size() - 1).Mp3Name);

        store.get().findViewById(R.id.musicstore_activity_search_btn).performClick();
        store.pause().stop();
        ActivityController<MusicSearchActivity> search = started(MusicSearchActivity.class);
        PullToRefreshListView found = list(search.get(), R.id.musicsearch_activity_content_listview);
        EditText key = (EditText) search.get().findViewById(R.id.musicsearch_activity_title_editview);
        for (String k : new String[]{"小", "Song"}) {
            key.setText(k);
            search.get().findViewById(R.id.musicsearch_activity_search_btn).performClick();
            waitFor(() -> items(found).getCount() > 0 && name(found, 0).contains(k));
        }
        assertEquals(2, items(found).getCount());
        assertEquals("Colors Song", name(found, 1));
        search.pause().stop().destroy();
        store.restart().resume();
        Thread.sleep(500);
        idle();
        assertEquals(3, items(list).getCount());
    }
}
