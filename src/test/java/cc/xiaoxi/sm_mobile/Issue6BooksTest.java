package cc.xiaoxi.sm_mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the books tab (device books, play/stop/delete, local search, ISBN scan, library search). */
public class Issue6BooksTest extends AppTestBase {

    /** The user logs out, so that the next test logs in afresh. */
    @After
    public void logOut() {
        Account.getInstance().clearLogin();
    }

    @Test
    public void deviceBooksListAndSync() throws Exception {
        MainActivity main = bound("13900000601");
        ListView list = list(main, R.id.devicebooks_fragment_content_listview);
        waitFor(() -> names(list).equals(deviceNames()));
        BookInfo extra = new BookInfo();
        extra.bookName = "书架上新放的书";
        extra.ISBN = "9787500060789";
        synchronized (device) {
            device.books().add(extra);
        }
        long before = Account.getInstance().mDeviceInfo.syncBooksTime;
        try {
            main.findViewById(R.id.devicebooks_fragment_sync_btn).performClick();
            waitFor(() -> names(list).contains(extra.bookName));
        } finally {
            synchronized (device) {
                device.books().remove(extra);
            }
        }
        assertTrue(Account.getInstance().mDeviceInfo.syncBooksTime > before);
        String sync = ((TextView) main.findViewById(R.id.devicebooks_fragment_sync_text)).getText().toString();
        assertTrue(sync, sync.startsWith("上次同步：") && sync.endsWith("(共:" + names(list).size() + "本)"));
    }

    @Test
    public void playStopDelete() throws Exception {
        MainActivity main = bound("13900000602");
        ListView list = list(main, R.id.devicebooks_fragment_content_listview);
        waitFor(() -> names(list).equals(deviceNames()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick(); // first-connection notice
        BookInfo first = Account.getInstance().mDeviceInfo.books.get(0);
        row(list, first.bookName).performClick();
        tapPopup(R.id.popup_view_read_layout);
        waitFor(() -> device.playing() != null);
        assertEquals(Arrays.asList(first.ISBN, first.bookName, "" + first.bookId, first.localpath), Arrays.asList(
                device.playing().get("isbn"), device.playing().get("bookName"), device.playing().get("id"), device.playing().get("path")));
        row(list, first.bookName).performClick();
        tapPopup(R.id.popup_view_stop_layout);
        waitFor(() -> device.playing() == null);

        String last = names(list).get(names(list).size() - 1);
        row(list, last).performClick();
        tapPopup(R.id.popup_view_delete_layout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !names(list).contains(last));
        assertFalse(deviceNames().contains(last));
        Account.getInstance().syncAccount(); // the stored account
        assertEquals(deviceNames(), namesOf(Account.getInstance().mDeviceInfo.books));
    }

    @Test
    public void searchDeviceBooks() throws Exception {
        MainActivity main = bound("13900000603");
        waitFor(() -> !Account.getInstance().isBooksEmpty());
        View search = main.findViewById(R.id.devicebooks_fragment_header_search);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // screens opened so far
        touch(search, MotionEvent.ACTION_DOWN);
        touch(search, MotionEvent.ACTION_UP);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNull("opened once per tap", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        LocalBooksActivity local = Robolectric.buildActivity(LocalBooksActivity.class, opened).setup().get();

        String name = deviceNames().get(0);
        send(local, name.substring(1, 3));
        ListView list = (ListView) local.findViewById(R.id.localbooks_activity_content_view);
        assertEquals(Arrays.asList(name), names(list));
        row(list, name).performClick();
        tapPopup(R.id.popup_view_read_layout);
        waitFor(() -> device.playing() != null && name.equals(device.playing().get("bookName")));

        send(local, "没有这本书");
        assertEquals(0, list.getCount());
    }

    @Test
    public void scanIsbnAddsBook() throws Exception {
        MainActivity main = bound("13900000604");
        ScanIsbnActivity scan = openScanner(main);
        String isbn = "9787500061410"; // check digit 0
        scan.onPreviewFrame(frame(isbn), null);
        Dialog dialog = waitDialog("添加绘本到设备:晚安，小星星");
        dialog.findViewById(R.id.dialog_cancel_btn).performClick();
        scan.onPreviewFrame(frame(isbn), null); // scanning again after cancel
        waitDialog("添加绘本到设备:晚安，小星星").findViewById(R.id.dialog_confirm_btn).performClick();
        assertTrue(scan.isFinishing());
        shadowOf(main).receiveResult(new Intent(main, ScanIsbnActivity.class), shadowOf(scan).getResultCode(),
                shadowOf(scan).getResultIntent());
        waitFor(() -> deviceIsbns().contains(isbn));
        waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));

        scan = openScanner(main);
        scan.onPreviewFrame(frame("9787500099994"), null); // not in the catalogue
        waitDialog(main.getString(R.string.tips_book_empty)).findViewById(R.id.dialog_confirm_btn).performClick();
        next(CreateBookActivity.class);
    }

    @Test
    public void searchLibrary() throws Exception {
        MainActivity main = bound("13900000605");
        waitFor(() -> !Account.getInstance().isBooksEmpty());
        ScanIsbnActivity scan = openScanner(main);
        byText(scan.getWindow().getDecorView(), main.getString(R.string.search)).performClick();
        SearchIsbnActivity search = next(SearchIsbnActivity.class);
        PullToRefreshListView ptr = (PullToRefreshListView) search.findViewById(R.id.searchisbn_activity_listview);
        ListView list = ptr.getRefreshableView();

        send(search, "");
        waitFor(() -> main.getString(R.string.result_search_empty).equals(ShadowToast.getTextOfLatestToast()));

        send(search, "小");
        waitFor(() -> names(list).size() == 20);
        String onDevice = deviceNames().get(0);
        row(list, onDevice).performClick();
        idle();
        assertEquals(main.getString(R.string.exist_book), ShadowToast.getTextOfLatestToast());
        pullUp(ptr);
        waitFor(() -> names(list).size() == 21);
        pullUp(ptr);
        waitFor(() -> main.getString(R.string.tips_page_max).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(21, names(list).size());

        send(search, "9787500060017");
        waitFor(() -> names(list).equals(Arrays.asList("小松鼠的冬天仓库")));
        row(list, "小松鼠的冬天仓库").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        waitFor(() -> deviceIsbns().contains("9787500060017"));
        waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyDeviceSyncsOnceAndSyncWithoutAddressKeepsList() throws Exception {
        List<BookInfo> saved;
        synchronized (device) {
            saved = new ArrayList<>(device.books());
            device.books().clear();
        }
        MainActivity main;
        try {
            main = bound("13900000606");
            waitFor(() -> Account.getInstance().mDeviceInfo.syncBooksTime > 0);
            long synced = Account.getInstance().mDeviceInfo.syncBooksTime;
            for (int i = 0; i < 10; i++) {
                idle();
                Thread.sleep(50);
            }
            assertEquals("no sync after sync", synced, Account.getInstance().mDeviceInfo.syncBooksTime);
        } finally {
            synchronized (device) {
                device.books().addAll(saved);
            }
        }
        // the app forgot the device's address (as after a restart, until the device reports it)
        Account.getInstance().mLocalHost.devHost = new SocketHost();
        main.findViewById(R.id.devicebooks_fragment_sync_btn).performClick();
        idle();
        assertEquals(main.getString(R.string.device_is_null), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_load_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_content_layout).getVisibility());
    }

    @Test
    public void isbnCheckDigit() {
        Account account = Account.getInstance();
        assertFalse(account.checkIsbn(null));
        assertFalse(account.checkIsbn(""));
        assertTrue(account.checkIsbn("9780306406157"));
        assertTrue(account.checkIsbn("9787500061410"));
        assertFalse(account.checkIsbn("9787500061411"));
    }

    // ---- the user's hands and the phone's camera

    private ScanIsbnActivity openScanner(MainActivity main) throws Exception {
        main.findViewById(R.id.devicebooks_fragment_header_add_Layout).performClick();
        ScanIsbnActivity scan = next(ScanIsbnActivity.class);
        SurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : new ArrayList<>(((org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
            c.surfaceCreated(holder);
        }
        return scan;
    }

    /** An NV21 preview frame (640x480) showing the EAN-13 barcode. */
    private static byte[] frame(String ean) throws Exception {
        int w = 640, h = 480;
        BitMatrix m = new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, 400, 160);
        byte[] f = new byte[w * h * 3 / 2];
        Arrays.fill(f, (byte) 128);
        int ox = (w - m.getWidth()) / 2, oy = (h - m.getHeight()) / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean bar = x >= ox && y >= oy && x < ox + m.getWidth() && y < oy + m.getHeight() && m.get(x - ox, y - oy);
                f[y * w + x] = bar ? 0 : (byte) 255;
            }
        }
        return f;
    }

    private static Dialog waitDialog(String message) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_singleinput_input_edit)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the title field and presses the keyboard's send key. */
    private static void send(android.app.Activity a, String text) {
        TitleLayout title = (TitleLayout) a.findViewById(R.id.view_title_layout);
        title.editView.setText(text);
        title.editView.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        idle();
    }

    /** Taps a button of the row's popup (its buttons act on touch). */
    private static void tapPopup(int id) {
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View v = popup.getContentView().findViewById(id);
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
    }

    /** Drags the list up, slowly, until the scroll comes to rest at its end. */
    private static void pullUp(PullToRefreshListView ptr) {
        ListView list = ptr.getRefreshableView();
        do {
            long t = SystemClock.uptimeMillis();
            float x = ptr.getWidth() / 2f, y0 = ptr.getHeight() * 0.8f, y1 = ptr.getHeight() * 0.2f;
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
            for (int i = 1; i <= 10; i++) {
                ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
            }
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y1, 0));
            idle();
        } while (list.getLastVisiblePosition() < list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the user waits a moment
    }

    private static ListView list(android.app.Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** The row (as laid out on screen) whose first line is the name. */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View name0 = byText(list.getChildAt(i), name);
            if (name0 != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    private static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The names in the list's rows (the books' names), header rows left out. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            View r = list.getAdapter().getView(i, null, list);
            TextView t = (TextView) r.findViewById(R.id.bookadapter_view_name_textview);
            if (t == null) t = (TextView) r.findViewById(R.id.isbnbooks_view_item_name_text);
            names.add(t.getText().toString());
        }
        return names;
    }

    private static List<String> namesOf(List<BookInfo> books) {
        List<String> names = new ArrayList<>();
        for (BookInfo b : books) names.add(b.bookName);
        return names;
    }

    private static List<String> deviceNames() {
        synchronized (device) {
            return namesOf(device.books());
        }
    }

    private static List<String> deviceIsbns() {
        List<String> isbns = new ArrayList<>();
        synchronized (device) {
            for (BookInfo b : device.books()) isbns.add(b.ISBN);
        }
        return isbns;
    }
}
