/*
 * Drives the music screens under Robolectric through their real views. It opens the music tab of a
 * logged-in, bound user and picks a category, then follows it into the audio store's albums,
 * tracks and search, and into the own music store and its search. Private helpers tap list rows
 * and the popup buttons that act on touch, drag lists up to load the next page, and read rows
 * through the adapter under the list's header. The device's song lists, from device.music by
 * category number, give the expected values, and the screens and the Account singleton are both
 * checked against them.
 */
package cc.xiaoxi.sm_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.activity.*;
import cc.xiaoxi.sm_mobile.bean.MusicInfo;
import cc.xiaoxi.sm_mobile.bean.UserInfo;
import cc.xiaoxi.sm_mobile.utils.CommonUtil;
import cc.xiaoxi.sm_mobile.view.pulltorefresh.PullToRefreshListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music tab, the device's songs, the audio store and the own music store. */
public class MusicTest extends AppTestBase {

    /**
     * Shadows of the media players created after phonePlayer installed its listener, in creation
     * order; player() reads the newest.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();


    /** The phone's media player: the stand-in's MP3s last two seconds. */
    private void phonePlayer() {
        // Every data source gets media info with a 2000 ms duration and no preparation delay, so
        // the app's preview player has something to play.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Records each new player's shadow so the tests can inspect the player the app made.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
    }

    /**
     * Throws IndexOutOfBoundsException when no player was created yet, so call it only after a
     * preview has started.
     */
    private ShadowMediaPlayer player() {
        return players.get(players.size() - 1);
    }

    /**
     * Down time and event time are both set to time, with x and y relative to the view and no meta
     * state.
     */
    private static void touch(View v, int action, long time, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /** Taps row (child n of the list on screen), then the popup's button (it acts on touch). */
    private static void popup(PullToRefreshListView list, int child, int button) {
        // Idling first lets pending loads and earlier taps settle, so the row clicked is the one
        // expected. Idling afterwards runs what the button's touch handler posted.
        idle();
        press(list, child, button);
        idle();
    }

    /** As popup, with nothing else handled on the main thread meanwhile. */
    private static void press(PullToRefreshListView list, int child, int button) {
        // Child indexes count the views on screen. On a list scrolled to the top the header is
        // child 0, so child 1 is adapter row 0.
        list.getRefreshableView().getChildAt(child).performClick();
        // The popup opened by the row click is the application's latest popup window, and the
        // button is found in its content view.
        View b = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (5, 5) inside the button make the tap, since the button
        // reacts to touch and not to click.
        touch(b, MotionEvent.ACTION_DOWN, now, 5, 5);
        touch(b, MotionEvent.ACTION_UP, now + 50, 5, 5);
    }

    /** Drags the list up from its last row shown; the spinner goes after a second. */
    private static void pullUp(PullToRefreshListView list) throws Exception {
        ListView rows = list.getRefreshableView();
        // Starts from the higher point on screen (the smaller y) of 90% of the list height and 5
        // px above the last visible row's bottom, so the drag begins on a row. With height 800 and
        // the last row ending at 600, from = min(720, 595) = 595.
        float x = list.getWidth() / 2f, from = Math.min(list.getHeight() * 0.9f, rows.getChildAt(rows.getChildCount() - 1).getBottom() - 5);
        // Goes up by 80% of the height but never above y = 1. With height 800 and from 595, to =
        // max(595 - 640, 1) = 1.
        float to = Math.max(from - list.getHeight() * 0.8f, 1);
        long t = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, t, x, from);
        // Ten moves 20 ms apart cover the distance in equal steps, so the list sees a steady drag
        // and not a jump.
        for (int i = 1; i <= 10; i++) touch(list, MotionEvent.ACTION_MOVE, t + i * 20, x, from + (to - from) * i / 10);
        // The final move and the release both come at the end point, one second after the press.
        touch(list, MotionEvent.ACTION_MOVE, t + 1000, x, to);
        touch(list, MotionEvent.ACTION_UP, t + 1000, x, to);
        // The real sleep gives background request threads time to answer. Idling the main looper
        // for a second then runs their posted results and the spinner's delayed hide.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The adapter's rows, without the list's header. */
    private static ListAdapter items(PullToRefreshListView list) {
        // Unwrapping drops the header, so item i here is child i + 1 on a list scrolled to the
        // top.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private static MusicInfo item(PullToRefreshListView list, int i) {
        return (MusicInfo) items(list).getItem(i);
    }

    private static PullToRefreshListView list(Activity a, int id) {
        return (PullToRefreshListView) a.findViewById(id);
    }

    private static void right(Activity a) {
        a.findViewById(R.id.title_view_right_layout).performClick();
    }

    private static <T extends Activity> ActivityController<T> started(Class<T> cls) {
        // Takes the next started intent off the queue. If no activity was started, intent is null
        // and the check below throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Returns the controller and not the activity, so a test can later pause, stop, restart or
        // destroy the screen.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static String toast() {
        // Idling first lets a toast posted to the main thread be shown. The result is null if no
        // toast was ever shown.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Pulls up while the audio store is out of reach: the next page fails with the app's tip. */
    private static void pullUpFailing(PullToRefreshListView list) throws Exception {
        // Counting toasts first lets the wait notice a new toast even when its text matches an
        // earlier one.
        int toasts = ShadowToast.shownToastCount();
        // Points the audio store's host at port 9 on this machine so the page request fails. The
        // finally block restores the real server's port whether or not the checks pass.
        System.setProperty("ximalaya.host", "http://127.0.0.1:9");
        try {
            pullUp(list);
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("ximalaya.host", "http://127.0.0.1:" + audio.port());
        }
    }

    private static String lastOnDevice(int type) {
        // Added songs are checked at the end of the device's list for that category.
        return device.music(type).get(device.music(type).size() - 1).Mp3Name;
    }

    /** Logged in and bound, the user opens the music tab, which syncs the device's music. */
    private MainActivity musicTab(String phone) throws Exception {
        MainActivity main = bound(phone);
        main.findViewById(R.id.main_activity_musicstore_layout).performClick();
        idle();
        // The sync text stays empty until the first sync is handled, so waiting for any text means
        // the tab has synced.
        TextView sync = (TextView) main.findViewById(R.id.ximalaya_fragment_sync_text);
        waitFor(() -> sync.getText().length() > 0);
        return main;
    }

    private MusicActivity category(String phone, int n) throws Exception {
        ListView types = (ListView) musicTab(phone).findViewById(R.id.ximalaya_fragment_typelist);
        // Row n of the type list is category n (0 = 儿歌 up to 3 = 国学, as the first test checks).
        // The type list has no header, so child n is row n.
        types.performItemClick(types.getChildAt(n), n, 0);
        return next(MusicActivity.class);
    }

    @Test
    public void musicTabShowsFourCategoriesAndSyncsTheDevice() throws Exception {
        MainActivity main = musicTab("13800000811");
        ListView types = (ListView) main.findViewById(R.id.ximalaya_fragment_typelist);
        String[] names = {"儿歌", "故事", "英语", "国学"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) types.getChildAt(i).findViewById(R.id.view_ximalaya_type_item_name_view)).getText());
        }
        // The 5 ms sleep makes sure a second sync cannot stamp the same millisecond, so the later
        // time proves it ran.
        long first = Account.getInstance().mDeviceInfo.syncMusicTime;
        Thread.sleep(5);
        main.findViewById(R.id.ximalaya_fragment_sync_btn).performClick();
        waitFor(() -> Account.getInstance().mDeviceInfo.syncMusicTime > first);
        int songs = -1; // "小学英语三年级第一课.mp3" is left out
        // The sum adds the four categories' counts. For example, lists of 5, 4, 3 and 6 songs give
        // -1 + 18 = 17 in the text.
        for (int t = 0; t < 4; t++) songs += device.music(t).size();
        String text = ((TextView) main.findViewById(R.id.ximalaya_fragment_sync_text)).getText().toString();
        assertTrue(text, text.startsWith("上次同步：") && text.endsWith("（共:" + songs + "首)"));
        // The user record saved with LiteOrm holds the synced English list (category 2) without
        // the left-out file, and each title is its file name without .mp3.
        UserInfo stored = CommonUtil.getInstance().mLiteOrm.query(UserInfo.class).get(0);
        assertEquals(device.music(2).size() - 1, stored.deviceInfo.english.size());
        for (MusicInfo m : stored.deviceInfo.english) {
            assertFalse(m.Mp3Name.contains("小学英语"));
            assertEquals(m.Mp3Name.replace(".mp3", ""), m.musicName);
        }
    }

    @Test
    public void categorySongsPlayStopAndDeleteTwice() throws Exception {
        // Category 3 is kept in Account as the poetry list.
        PullToRefreshListView list = list(category("13800000812", 3), R.id.music_activity_content_listview);
        assertEquals(device.music(3).size(), items(list).getCount());
        String song = device.music(3).get(0).Mp3Name;
        // Child 1 is row 0, the device's first song in category 3.
        popup(list, 1, R.id.popup_view_read_layout);
        waitFor(() -> device.playing() != null);
        assertEquals(song, device.playing().get("musicName"));
        // The device reports the category as the string "3".
        assertEquals("3", device.playing().get("musicType"));
        popup(list, 1, R.id.popup_view_stop_layout);
        waitFor(() -> device.playing() == null);
        // Deleting twice checks that the device, the rows and the account stay in step after a row
        // has already gone.
        for (int k = 0; k < 2; k++) {
            int before = device.music(3).size();
            String gone = device.music(3).get(0).Mp3Name;
            popup(list, 1, R.id.popup_view_delete_layout);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Waiting on the account's list shows the device's answer to the delete was handled.
            waitFor(() -> Account.getInstance().mDeviceInfo.poetry.size() == before - 1);
            assertEquals(before - 1, device.music(3).size());
            assertEquals(before - 1, items(list).getCount());
            for (MusicInfo m : Account.getInstance().mDeviceInfo.poetry) assertFalse(gone.equals(m.Mp3Name));
        }
    }

    @Test
    public void audioStoreAlbumsTracksPreviewAndSend() throws Exception {
        // Runs first so the listener is in place before the app creates its player.
        phonePlayer();
        // The right title button on category 0's screen opens the audio store's albums.
        right(category("13800000813", 0));
        XimalayaAlbumActivity albums = next(XimalayaAlbumActivity.class);
        PullToRefreshListView list = list(albums, R.id.ximalaya_album_activity_listview);
        // The first page holds 10 albums, one pull-up adds an 11th, and the next finds nothing
        // more and shows the page-max tip.
        waitFor(() -> items(list).getCount() == 10);
        pullUp(list);
        waitFor(() -> items(list).getCount() == 11);
        pullUp(list);
        assertEquals(albums.getString(R.string.tips_page_max), toast());

        ListView rows = list.getRefreshableView();
        // Scrolling back to the top makes child 1 album row 0 again after the pull-ups moved the
        // list.
        rows.setSelection(0);
        idle();
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        ActivityController<XimalayaTracksActivity> screen = started(XimalayaTracksActivity.class);
        PullToRefreshListView tracks = list(screen.get(), R.id.ximalaya_tracks_activity_content_listview);
        // The tracks screen is titled with the album clicked.
        assertEquals("快乐儿歌精选", ((TextView) screen.get().findViewById(R.id.title_view_text)).getText());
        waitFor(() -> items(tracks).getCount() == 10);
        pullUp(tracks);
        // Tracks page as 10, then 12, then no more.
        waitFor(() -> items(tracks).getCount() == 12);
        pullUp(tracks);
        assertEquals(albums.getString(R.string.tips_page_max), toast());

        // preview the last track on the phone, stop it, then send it to the device
        int last = tracks.getRefreshableView().getChildCount() - 1;
        // Row 11 is the last track, and after the pull-ups it is the last child on screen.
        MusicInfo track = item(tracks, 11);
        popup(tracks, last, R.id.popup_view_read_layout);
        assertTrue(track.isPlaying);
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        // The phone plays the track's own Mp3Path.
        assertEquals(DataSource.toDataSource(track.Mp3Path), player().getDataSource());
        popup(tracks, last, R.id.popup_view_stop_layout);
        // Stopping releases the player, and a released player is in END.
        assertEquals(ShadowMediaPlayer.State.END, player().getState());
        popup(tracks, last, R.id.popup_view_add_layout);
        // Adding sends the track to the device and drops its row, so 12 rows become 11.
        waitFor(() -> items(tracks).getCount() == 11);
        assertEquals("晚安歌", lastOnDevice(0));
        // another preview after the list shrank; leaving the screen stops it
        popup(tracks, 1, R.id.popup_view_read_layout);
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        // Leaving the screen through pause, stop and destroy ends the player.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player().getState());
    }

    @Test
    public void storeSearchPagesAndShowsTheEmptyKeyTip() throws Exception {
        phonePlayer();
        // Category 1's screen leads to the albums, whose own right button opens the search.
        right(category("13800000814", 1));
        right(next(XimalayaAlbumActivity.class));
        XimalayaSearchActivity search = next(XimalayaSearchActivity.class);
        // Searching with an empty key shows the tip.
        right(search);
        assertEquals(search.getString(R.string.tips_bookname_cannot_empty), toast());

        PullToRefreshListView list = list(search, R.id.ximalaya_search_activity_content_listview);
        EditText key = (EditText) search.findViewById(R.id.title_view_editview);
        key.setText("故事");
        right(search);
        waitFor(() -> items(list).getCount() == 10);
        pullUp(list);
        // Search results page as 10, then 13, then no more.
        waitFor(() -> items(list).getCount() == 13);
        pullUp(list);
        assertEquals(search.getString(R.string.tips_page_max), toast());
        popup(list, list.getRefreshableView().getChildCount() - 1, R.id.popup_view_read_layout);

        // a new search replaces the rows; its first row plays
        key.setText("Hello");
        right(search);
        // A new key replaces all 13 rows with the single match.
        waitFor(() -> items(list).getCount() == 1);
        assertEquals("Hello Song", item(list, 0).musicName);
        popup(list, 1, R.id.popup_view_read_layout);
        assertTrue(item(list, 0).isPlaying);
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
    }

    @Test
    public void ownMusicStoreByIntentListsSearchesAndAdds() throws Exception {
        bound("13800000815");
        // The store is opened straight from an intent with EXTRA_TYPE 0, the category that
        // lastOnDevice(0) reads later.
        ActivityController<MusicStoreActivity> store = Robolectric.buildActivity(MusicStoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicStoreActivity.class).putExtra("EXTRA_TYPE", 0)).setup();
        PullToRefreshListView list = list(store.get(), R.id.musicstore_activity_content_listview);
        // The catalogue holds four songs, so one page has them all and a pull-up only shows the
        // page-max tip.
        waitFor(() -> items(list).getCount() == 4);
        assertEquals("彩虹滑梯", item(list, 3).musicName);
        pullUp(list);
        assertEquals(store.get().getString(R.string.tips_page_max), toast());
        // Child 4 is row 3, 彩虹滑梯. Adding it removes the row and puts the song last in the device's
        // category 0.
        popup(list, 4, R.id.popup_view_add_layout);
        waitFor(() -> items(list).getCount() == 3);
        assertEquals("彩虹滑梯.mp3", lastOnDevice(0));
        // two rows pushed one after the other, their answers handled later: each takes its own row
        for (int child = 1; child <= 2; child++) {
            // The loop uses press and not popup, so the main thread is not idled between the taps.
            // Of the three rows left, children 1 and 2 are rows 0 and 1, and once both are removed
            // only the old row 2, 拍拍手, remains.
            press(list, child, R.id.popup_view_add_layout);
            Thread.sleep(300);
        }
        waitFor(() -> items(list).getCount() == 1);
        assertEquals("拍拍手", item(list, 0).musicName);

        store.get().findViewById(R.id.musicstore_activity_search_btn).performClick();
        // The store is paused and stopped but not destroyed, so it can be restarted with its rows.
        store.pause().stop();
        ActivityController<MusicSearchActivity> search = started(MusicSearchActivity.class);
        PullToRefreshListView found = list(search.get(), R.id.musicsearch_activity_content_listview);
        for (String k : new String[]{"小", "Song"}) {
            ((EditText) search.get().findViewById(R.id.musicsearch_activity_title_editview)).setText(k);
            search.get().findViewById(R.id.musicsearch_activity_search_btn).performClick();
            // Waiting for a first row that contains the key keeps the previous search's rows from
            // passing the check.
            waitFor(() -> items(found).getCount() > 0 && item(found, 0).musicName.contains(k));
        }
        assertEquals(2, items(found).getCount());
        // back in the store, the rows are as they were
        search.pause().stop().destroy();
        // The sleep and the idle give any reload on return a chance to run; the single row left by
        // the adds must still be there.
        store.restart().resume();
        Thread.sleep(500);
        idle();
        assertEquals(1, items(list).getCount());
    }

    @Test
    public void ownMusicStoreAndSearchWithoutADevice() throws Exception {
        // Logged in but with no device bound.
        login("13800000816");
        // no device bound: the store and its search still list the catalogue
        MusicStoreActivity store = Robolectric.buildActivity(MusicStoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicStoreActivity.class).putExtra("EXTRA_TYPE", 0)).setup().get();
        PullToRefreshListView list = list(store, R.id.musicstore_activity_content_listview);
        waitFor(() -> items(list).getCount() == 4);
        store.findViewById(R.id.musicstore_activity_search_btn).performClick();
        MusicSearchActivity search = next(MusicSearchActivity.class);
        ((EditText) search.findViewById(R.id.musicsearch_activity_title_editview)).setText("Song");
        search.findViewById(R.id.musicsearch_activity_search_btn).performClick();
        PullToRefreshListView found = list(search, R.id.musicsearch_activity_content_listview);
        waitFor(() -> items(found).getCount() == 2);
    }

    @Test
    public void audioStorePagesAfterAFailedRequest() throws Exception {
        right(category("13800000817", 0));
        XimalayaAlbumActivity albums = next(XimalayaAlbumActivity.class);
        PullToRefreshListView list = list(albums, R.id.ximalaya_album_activity_listview);
        waitFor(() -> items(list).getCount() == 10);
        // on the tracks and the search screen, a later page that failed comes with the next pull-up
        ListView rows = list.getRefreshableView();
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        PullToRefreshListView tracks = list(started(XimalayaTracksActivity.class).get(), R.id.ximalaya_tracks_activity_content_listview);
        waitFor(() -> items(tracks).getCount() == 10);
        // The failed pull-up shows the failure tip.
        pullUpFailing(tracks);
        pullUp(tracks);
        // The count 12 matches a run with no failure, so the failed page is neither skipped nor
        // added twice.
        waitFor(() -> items(tracks).getCount() == 12);

        // The albums screen is still alive behind the tracks, and its right button opens the
        // search.
        right(albums);
        XimalayaSearchActivity search = next(XimalayaSearchActivity.class);
        PullToRefreshListView found = list(search, R.id.ximalaya_search_activity_content_listview);
        ((EditText) search.findViewById(R.id.title_view_editview)).setText("故事");
        right(search);
        waitFor(() -> items(found).getCount() == 10);
        pullUpFailing(found);
        pullUp(found);
        // 13 matches the search's clean paging, as with the tracks above.
        waitFor(() -> items(found).getCount() == 13);
    }
}
