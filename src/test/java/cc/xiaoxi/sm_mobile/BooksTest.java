/*
 * Drives the books tab of a bound phone against the shared cloud and device servers from
 * AppTestBase: device books, play, stop and delete, local search, ISBN scanning and library
 * search. Each test walks the real screens, and polls with waitFor wherever an answer comes back
 * on another thread. Small helpers find rows by their text, read the book names a list shows, and
 * read the device's own book list under its lock, so that assertions compare what the screen shows
 * with what the device holds. The searchLibrary test stops both servers and starts them again on
 * the same ports before it returns.
 */
package cc.xiaoxi.sm_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cc.xiaoxi.lib.messaging.bean.SocketHost;
import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.activity.CreateBookActivity;
import cc.xiaoxi.sm_mobile.activity.LocalBooksActivity;
import cc.xiaoxi.sm_mobile.activity.MainActivity;
import cc.xiaoxi.sm_mobile.activity.ScanIsbnActivity;
import cc.xiaoxi.sm_mobile.activity.SearchIsbnActivity;
import cc.xiaoxi.sm_mobile.bean.BookInfo;
import cc.xiaoxi.sm_mobile.view.base.TitleLayout;
import cc.xiaoxi.sm_mobile.view.pulltorefresh.PullToRefreshListView;
import standin.CloudServer;
import standin.DeviceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The books tab (device books, play/stop/delete, local search, ISBN scan, library search). */
public class BooksTest extends AppTestBase {


    @Test
    public void deviceBooksSync() throws Exception {
        // The device is static and shared by every test, so its books are copied here and put back
        // in the finally block below. This test needs an empty device, and the later tests need it
        // full.
        List<BookInfo> held;
        // Holds the device's monitor while changing its list, as device() does when it reads the
        // list.
        synchronized (device) {
            held = new ArrayList<>(device.books());
            device.books().clear();
        }
        MainActivity main;
        long synced;
        try {
            // The phone number differs per test, so each login gets its own SMS code from the
            // cloud.
            main = bound("13900000601"); // the device holds no books: it is synced once, not again and again
            waitFor(() -> Account.getInstance().mDeviceInfo.syncBooksTime > 0);
            synced = Account.getInstance().mDeviceInfo.syncBooksTime;
            // Ten passes of idle plus 50 ms give the app about half a second to start a second
            // sync; syncBooksTime must not move in that time.
            for (int i = 0; i < 10; i++) {
                idle();
                Thread.sleep(50);
            }
            assertEquals("no sync after sync", synced, Account.getInstance().mDeviceInfo.syncBooksTime);
        } finally {
            synchronized (device) {
                // Restores the books even if an assertion above failed.
                device.books().addAll(held);
            }
        }
        ListView list = list(main, R.id.devicebooks_fragment_content_listview);
        main.findViewById(R.id.devicebooks_fragment_sync_btn).performClick();
        // The non-empty check keeps an empty list from passing while the device's list is also
        // briefly empty.
        waitFor(() -> !names(list).isEmpty() && names(list).equals(device(false)));
        assertTrue(Account.getInstance().mDeviceInfo.syncBooksTime > synced);
        String sync = ((TextView) main.findViewById(R.id.devicebooks_fragment_sync_text)).getText().toString();
        // The label must start with the fixed prefix and end with the count of rows shown; for
        // example, with 5 rows it ends with "(共:5本)".
        assertTrue(sync, sync.startsWith("上次同步：") && sync.endsWith("(共:" + names(list).size() + "本)"));

        // the app does not know the device's address (as after a restart, until the device reports it)
        Account.getInstance().mLocalHost.devHost = new SocketHost();
        // With an empty device address, a sync tap must only show the device_is_null toast. The
        // loading layout must stay hidden and the content layout visible.
        main.findViewById(R.id.devicebooks_fragment_sync_btn).performClick();
        idle();
        assertEquals(main.getString(R.string.device_is_null), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_load_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_content_layout).getVisibility());
    }

    @Test
    public void playStopDelete() throws Exception {
        MainActivity main = bound("13900000602");
        ListView list = list(main, R.id.devicebooks_fragment_content_listview);
        waitFor(() -> names(list).equals(device(false)));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick(); // first-connection notice
        // The first book in the account's copy of the device list, which matches the list shown
        // after the wait above.
        BookInfo first = Account.getInstance().mDeviceInfo.books.get(0);
        popup(list, first.bookName, R.id.popup_view_read_layout);
        waitFor(() -> device.playing() != null);
        // Compares four fields in one string: the ISBN, name, id and path that the device reports
        // playing must match the book tapped.
        assertEquals(first.ISBN + first.bookName + first.bookId + first.localpath, device.playing().get("isbn")
                + device.playing().get("bookName") + device.playing().get("id") + device.playing().get("path"));
        popup(list, first.bookName, R.id.popup_view_stop_layout);
        // Stop empties the device's playing state.
        waitFor(() -> device.playing() == null);

        // Deletes the last row, so the first book used above is not touched.
        String last = names(list).get(names(list).size() - 1);
        popup(list, last, R.id.popup_view_delete_layout);
        // The delete asks for confirmation; the positive button sends it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !names(list).contains(last));
        assertFalse(device(false).contains(last));
        Account.getInstance().syncAccount(); // what is stored
        // The account's book count must match the device's count after the delete.
        assertEquals(device(false).size(), Account.getInstance().mDeviceInfo.books.size());
    }

    @Test
    public void searchDeviceBooks() throws Exception {
        MainActivity main = bound("13900000603");
        waitFor(() -> !Account.getInstance().isBooksEmpty());
        while (app().getNextStartedActivity() != null) ; // screens opened so far
        // The search header reacts to a touch down and up, not to performClick, so it is driven
        // with touch events.
        View search = main.findViewById(R.id.devicebooks_fragment_header_search);
        touch(search, MotionEvent.ACTION_DOWN);
        touch(search, MotionEvent.ACTION_UP);
        Intent opened = app().getNextStartedActivity();
        // A second started screen would mean the one tap was handled twice.
        assertNull("opened once per tap", app().getNextStartedActivity());
        LocalBooksActivity local = Robolectric.buildActivity(LocalBooksActivity.class, opened).setup().get();

        String name = device(false).get(0);
        // Searches for the two characters at index 1 and 2 of the first name; for "小松鼠的冬天仓库" that
        // is "松鼠". Only that book is expected to match.
        send(local, name.substring(1, 3));
        ListView list = (ListView) local.findViewById(R.id.localbooks_activity_content_view);
        assertEquals(Arrays.asList(name), names(list));
        popup(list, name, R.id.popup_view_read_layout);
        waitFor(() -> device.playing() != null && name.equals(device.playing().get("bookName")));
        // A query that no name contains leaves the list with no rows.
        send(local, "没有这本书");
        assertEquals(0, list.getCount());
    }

    @Test
    public void scanIsbnAddsBook() throws Exception {
        MainActivity main = bound("13900000604");
        ScanIsbnActivity scan = openScanner(main);
        // Under the ISBN-13 weights 1,3,1,3…, the first twelve digits sum to 80, so the check
        // digit is (10 - 0) % 10 = 0.
        String isbn = "9787500061410"; // check digit 0
        // Feeds one preview frame straight to the scanner's camera callback; no Camera object is
        // passed.
        scan.onPreviewFrame(frame(isbn), null);
        waitDialog("添加绘本到设备:晚安，小星星").findViewById(R.id.dialog_cancel_btn).performClick();
        // After a cancel, the scanner must decode the same code again and show the same dialog.
        scan.onPreviewFrame(frame(isbn), null); // scans again after cancel
        waitDialog("添加绘本到设备:晚安，小星星").findViewById(R.id.dialog_confirm_btn).performClick();
        assertTrue(scan.isFinishing());
        // Hands the scanner's result to the main screen as an activity result, which is the step
        // that sends the book to the device.
        shadowOf(main).receiveResult(new Intent(main, ScanIsbnActivity.class), shadowOf(scan).getResultCode(),
                shadowOf(scan).getResultIntent());
        waitFor(() -> device(true).contains(isbn) && "成功".equals(ShadowToast.getTextOfLatestToast()));

        scan = openScanner(main);
        scan.onPreviewFrame(frame("9787500099994"), null); // not in the catalogue
        // A valid code the catalogue does not know offers tips_book_empty; confirming it opens the
        // book maker, and next() asserts that.
        waitDialog(main.getString(R.string.tips_book_empty)).findViewById(R.id.dialog_confirm_btn).performClick();
        next(CreateBookActivity.class);
    }

    @Test
    public void searchLibrary() throws Exception {
        MainActivity main = bound("13900000605");
        waitFor(() -> !Account.getInstance().isBooksEmpty());
        ScanIsbnActivity scan = openScanner(main);
        // The search entry is found by its visible text anywhere under the scanner's content view.
        row(scan.findViewById(android.R.id.content), main.getString(R.string.search)).performClick();
        SearchIsbnActivity search = next(SearchIsbnActivity.class);
        PullToRefreshListView ptr = (PullToRefreshListView) search.findViewById(R.id.searchisbn_activity_listview);
        ListView list = ptr.getRefreshableView();

        // An empty query answers with the result_search_empty toast and no request.
        send(search, "");
        waitFor(() -> main.getString(R.string.result_search_empty).equals(ShadowToast.getTextOfLatestToast()));
        send(search, "小");
        // The first page of results for "小" holds 20 books.
        waitFor(() -> names(list).size() == 20);
        // Tapping a book the device already holds only shows the exist_book toast.
        row(list, device(false).get(0)).performClick();
        idle();
        assertEquals(main.getString(R.string.exist_book), ShadowToast.getTextOfLatestToast());
        pullUp(ptr);
        // The second page adds one book, to 21.
        waitFor(() -> names(list).size() == 21);
        pullUp(ptr);
        // A pull past the last page shows tips_page_max, and the count stays 21.
        waitFor(() -> main.getString(R.string.tips_page_max).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(21, names(list).size());

        send(search, "9787500060017");
        waitFor(() -> names(list).equals(Arrays.asList("小松鼠的冬天仓库")));
        row(list, "小松鼠的冬天仓库").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        waitFor(() -> device(true).contains("9787500060017") && "成功".equals(ShadowToast.getTextOfLatestToast()));

        send(search, "9787500070009"); // the catalogue has no name for this book
        // A book with no name still gets a row, whose name text is empty.
        waitFor(() -> names(list).equals(Arrays.asList("")));
        // The port is kept because the system properties set in AppTestBase point at it, so the
        // cloud server must come back on the same port.
        int cloudPort = cloud.port();
        cloud.stop(); // the phone reaches neither the cloud nor the device
        device.stop();
        try {
            // Each of the three actions, adding a book and searching by text or by ISBN, must end
            // in the tips_request_err toast while both servers are down.
            failed(main, () -> {
                row(list, "9787500070009").performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
            });
            failed(main, () -> send(search, "小"));
            failed(main, () -> send(search, "9787500060017"));
        } finally {
            // Restarted in finally, because the static servers serve the tests that run after this
            // one in the same JVM.
            cloud = CloudServer.start(cloudPort);
            device = DeviceStandIn.start(8080);
        }
    }

    /** A request fails on the network: the screen tells the user. */
    private static void failed(Activity a, Runnable action) throws Exception {
        // Clears old toasts so one left from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        action.run();
        waitFor(() -> a.getString(R.string.tips_request_err).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void isbnCheckDigit() {
        Account account = Account.getInstance();
        assertFalse(account.checkIsbn(null));
        assertFalse(account.checkIsbn(""));
        // The test expects ISBN-13 check digits: for 978030640615 the weighted sum is 93, so the
        // check digit is 7.
        assertTrue(account.checkIsbn("9780306406157"));
        assertTrue(account.checkIsbn("9787500061410"));
        // The same twelve digits as the line above, with check digit 1 instead of 0.
        assertFalse(account.checkIsbn("9787500061411"));
        // A letter in place of the final digit is rejected.
        assertFalse(account.checkIsbn("978750006141X"));
    }

    /** The scanner from the tab's add button; its preview surface is created as the screen shows. */
    private ScanIsbnActivity openScanner(MainActivity main) {
        main.findViewById(R.id.devicebooks_fragment_header_add_Layout).performClick();
        ScanIsbnActivity scan = next(ScanIsbnActivity.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that changes the holder's callback list does not
        // disturb the loop.
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) c.surfaceCreated(holder);
        return scan;
    }

    /** A 640x480 NV21 camera preview frame showing the EAN-13 barcode. */
    private static byte[] frame(String ean) throws Exception {
        // Encodes the code as a 400x160 module matrix, where true means a bar.
        BitMatrix m = new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, 400, 160);
        // An NV21 frame is a full-size luma plane followed by a half-size chroma plane: 640·480 +
        // 640·480/2 = 460800 bytes.
        byte[] f = new byte[640 * 480 * 3 / 2];
        // 128 is neutral chroma, so only the luma plane below carries the picture.
        Arrays.fill(f, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // The offsets centre the code: 120 + 400 + 120 = 640 columns and 160 + 160 + 160 =
                // 480 rows.
                int bx = x - 120, by = y - 160;
                // Bars become black (0), and everything else becomes white (255), including the
                // margins around the code.
                f[y * 640 + x] = bx >= 0 && by >= 0 && bx < m.getWidth() && by < m.getHeight() && m.get(bx, by) ? 0 : (byte) 255;
            }
        }
        return f;
    }

    private static Dialog waitDialog(String message) throws Exception {
        // The message is read from the dialog's single input text view; the wait also needs the
        // dialog to be showing.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && message.equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_singleinput_input_edit)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    private static void send(Activity a, String text) {
        TitleLayout title = (TitleLayout) a.findViewById(R.id.view_title_layout);
        title.editView.setText(text);
        // The title's editor action for SEND starts the search, as pressing the keyboard's send
        // key would.
        title.editView.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
    }

    private static void touch(View v, int action) {
        // Taps the view's centre; event times are 0 because only the action matters here.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        idle();
    }

    /** Taps the row with that name, then a button of its popup (the buttons act on touch). */
    private static void popup(ListView list, String name, int button) {
        row(list, name).performClick();
        idle();
        // The popup is the latest one the app showed after the row tap.
        View v = app().getLatestPopupWindow().getContentView().findViewById(button);
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
    }

    /** Drags the list up, slowly, until the scroll comes to rest at its end; then a moment passes. */
    private static void pullUp(PullToRefreshListView ptr) {
        ListView list = ptr.getRefreshableView();
        // Drags from 80% to 20% of the height; with a height of 1000, that is from y 800 to y 200.
        float x = ptr.getWidth() / 2f, y0 = ptr.getHeight() * 0.8f, y1 = ptr.getHeight() * 0.2f;
        do {
            ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y0, 0));
            for (int i = 1; i <= 10; i++) {
                // Ten moves 100 ms apart; at i = 5 with the height above, y = 800 + (200 -
                // 800)·5/10 = 500.
                ptr.dispatchTouchEvent(MotionEvent.obtain(0, i * 100, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
            }
            ptr.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, x, y1, 0));
            idle();
        } while (list.getLastVisiblePosition() < list.getCount() - 1);
        // Advances the paused main looper's clock by a second, so delayed work posted by the pull
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** The row shown (or the text view) with that text. */
    private static View row(View parent, String text) {
        // A TextView matches on its own text; any other view is searched through its children.
        if (parent instanceof TextView && text.equals(((TextView) parent).getText().toString())) return parent;
        for (int i = 0; parent instanceof ViewGroup && i < ((ViewGroup) parent).getChildCount(); i++) {
            View child = ((ViewGroup) parent).getChildAt(i);
            // Under a ListView the direct child, which is the whole row, is returned; elsewhere
            // the deepest matching text view is returned.
            if (row(child, text) != null) return parent instanceof ListView ? child : row(child, text);
        }
        return null;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Starts after the header views, so headers never appear as names.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            View r = list.getAdapter().getView(i, null, list);
            TextView t = (TextView) r.findViewById(R.id.bookadapter_view_name_textview);
            // Book rows and ISBN search rows use different name views; the first is tried, then
            // the second.
            names.add((t != null ? t : (TextView) r.findViewById(R.id.isbnbooks_view_item_name_text)).getText().toString());
        }
        return names;
    }

    /**
     * Returns the device's books as ISBNs or as names, in the device's order, read under its lock.
     */
    private static List<String> device(boolean isbn) {
        List<String> out = new ArrayList<>();
        synchronized (device) {
            for (BookInfo b : device.books()) out.add(isbn ? b.ISBN : b.bookName);
        }
        return out;
    }
}
