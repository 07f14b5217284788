/*
 * Covers making a picture book end to end: photographing pages, recording and playing their
 * voices, choosing an ISBN and name, and saving. Saving uploads a zip to the cloud's object store
 * and sends the book to the device. It also covers the managing screen, album picking, a camera
 * that will not open, and editing a saved book. made() writes a book's files under
 * Constant.PATH_CUSTOM_BOOK and registers it with Account, the way an earlier session would have.
 * uploaded() and checkTarget() then read back what the cloud received and check target.json
 * against the files in the zip.
 */
package cc.xiaoxi.sm_mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.activity.CreateBookActivity;
import cc.xiaoxi.sm_mobile.activity.CreateIsbnActivity;
import cc.xiaoxi.sm_mobile.activity.CustomManageActivity;
import cc.xiaoxi.sm_mobile.activity.MainActivity;
import cc.xiaoxi.sm_mobile.activity.ScanIsbnActivity;
import cc.xiaoxi.sm_mobile.adapter.MyItemAdapter;
import cc.xiaoxi.sm_mobile.bean.BookInfo;
import cc.xiaoxi.sm_mobile.bean.CustomBook;
import cc.xiaoxi.sm_mobile.scanalbum.ScanLocalAlbumActivity;
import host.Start;
import standin.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Make a picture book and send it to the device; manage the books made. */
@Config(shadows = Start.PictureCamera.class)
public class CustomBookTest extends AppTestBase {

    /**
     * Idles after the click, so the screen's posted work has run before the next check.
     */
    private static void click(Activity a, int id) { a.findViewById(id).performClick(); idle(); }

    private static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    /** The camera preview comes up on the screen's surface. */
    private static void surface(Activity a) {
        SurfaceView sv = (SurfaceView) a.findViewById(R.id.fragment_camera_sf);
        SurfaceHolder holder = shadowOf(sv).getFakeSurfaceHolder();
        // Every callback gets both surfaceCreated and a 640x480 surfaceChanged, as a shown surface
        // would.
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, 0, 640, 480);
        }
    }

    private static void record(Activity a) throws Exception {
        click(a, R.id.bt_record_start);
        // Keeps the recorder running for 400 ms of wall-clock time between start and stop.
        Thread.sleep(400);
        click(a, R.id.bt_record_stop);
    }

    /** Taps a button of the popup window on top. */
    private static void popup(int id) {
        View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
        // Sends only an ACTION_UP at the view's origin; the checks that follow each call rely on
        // that single event acting as the tap.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** The result list's save opens the ISBN screen; the user confirms what is typed, and BooknameFragment shows. */
    private static void isbn(CreateBookActivity ui, String typed) {
        click(ui, R.id.fragment_result_save);
        Intent request = shadowOf(ui).getNextStartedActivityForResult().intent;
        CreateIsbnActivity isbn = Robolectric.buildActivity(CreateIsbnActivity.class, request).setup().get();
        // The right digits with a wrong check digit (the sum is 80, so the check digit must be 0):
        // the screen must show createisbn_isbn_error and stay open.
        type(isbn, R.id.createisbn_activity_isbn_edit, "9787500061411");
        click(isbn, R.id.createisbn_activity_confirm_btn);
        assertEquals(isbn.getString(R.string.createisbn_isbn_error), ShadowToast.getTextOfLatestToast());
        assertFalse(isbn.isFinishing());
        type(isbn, R.id.createisbn_activity_isbn_edit, typed);
        click(isbn, R.id.createisbn_activity_confirm_btn);
        assertTrue(isbn.isFinishing());
        // Passes the ISBN screen's result back to the book maker through the request it started.
        shadowOf(ui).receiveResult(request, shadowOf(isbn).getResultCode(), shadowOf(isbn).getResultIntent());
        idle();
    }

    /** The zip stored in the object store, by entry name. */
    private static Map<String, byte[]> uploaded(String key) throws Exception {
        Map<String, byte[]> zip = new HashMap<>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(cloud.object(key)));
        // Reads every entry into memory by name; the inner loop stops when read returns -1 at the
        // end of an entry.
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            zip.put(e.getName(), b.toByteArray());
        }
        return zip;
    }

    /** target.json's pages: distinct files, each in the zip. */
    private static RContent checkTarget(Map<String, byte[]> zip, int pages) throws Exception {
        // target.json must name the book's cover and one image and one voice file per page.
        RContent target = new Gson().fromJson(new String(zip.get("target.json"), "UTF-8"), RContent.class);
        assertEquals(pages, target.images.size());
        assertTrue(zip.containsKey(target.cover));
        HashSet<String> files = new HashSet<>();
        for (RContent.ImageItem page : target.images) {
            // files.add returns false for a name seen before, so no two pages may share an image
            // or a voice file.
            assertTrue(page.image, zip.containsKey(page.image) && files.add(page.image));
            assertTrue(page.audio1, zip.containsKey(page.audio1) && files.add(page.audio1));
        }
        return target;
    }

    private static BookInfo deviceBook(String isbn) {
        // Fails the test with an AssertionError when the device has no book with that ISBN.
        for (BookInfo b : device.books()) if (isbn.equals(b.isbn)) return b;
        throw new AssertionError("device has no " + isbn);
    }

    /** A book made earlier: pages 0..n-1 photographed and recorded. */
    private static CustomBook made(String name, String isbn, boolean complete, int pages) throws Exception {
        CustomBook book = new CustomBook();
        // nanoTime keeps ids distinct between books made in one run, and so keeps their
        // directories apart.
        book.bookId = "b" + System.nanoTime();
        book.bookName = name;
        book.ISBN = isbn;
        book.isComplete = complete;
        book.items = new ArrayList<>();
        String dir = Constant.PATH_CUSTOM_BOOK + book.bookId + "/";
        // mkdirs on ".../marker" creates the book's directory and its marker directory.
        new File(dir + "marker").mkdirs();
        new File(dir + "sound").mkdirs();
        write(dir + "cover.jpg", Start.picture());
        for (int i = 0; i < pages; i++) {
            CustomBook.Item item = new CustomBook.Item();
            item.coverPath = write(dir + "marker/" + i + ".jpg", Start.picture());
            // Each page's voice is a short file whose first bytes are 0xff 0xf3.
            item.voicePath = write(dir + "sound/" + i + ".mp3", new byte[]{(byte) 0xff, (byte) 0xf3, 1, 2});
            book.items.add(item);
        }
        // Registers the book with the account, so the managing and editing screens list it.
        Account.getInstance().addCustomBook(book);
        return book;
    }

    private static String write(String path, byte[] bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) { out.write(bytes); }
        return path;
    }

    @Test
    public void makeBookUploadsZipAndSendsItToDevice() throws Exception {
        bound("13900000701");
        Start.microphone();
        ScanIsbnActivity scan = Robolectric.buildActivity(ScanIsbnActivity.class).setup().get();
        scan.findViewById(R.id.scanisbn_activity_create_book_btn).performClick();
        final CreateBookActivity ui = next(CreateBookActivity.class);
        surface(ui);
        for (int i = 0; i < 3; i++) { // the cover and two pages
            click(ui, R.id.iv_fragment_take_pic);
            click(ui, R.id.bt_pic_next);
        }
        // The title's right button ends the photo step and moves on to recording.
        click(ui, R.id.title_view_right_layout);
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Each new MediaPlayer replaces player[0], so it always holds the latest one.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        for (int i = 0; i < 3; i++) {
            record(ui);
            // Registers a 400 ms duration for the page's voice file, so the player can prepare and
            // play that path.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ui.getCustomBook().items.get(i).voicePath), new ShadowMediaPlayer.MediaInfo(400, 0));
            if (i == 1) { // page 1's recording is played and paused before the next page
                click(ui, R.id.bt_record_play);
                click(ui, R.id.bt_record_play);
            }
            // Moves to the next page only after pages 0 and 1, so page 2 stays current for the
            // play check below.
            if (i < 2) click(ui, R.id.bt_record_next);
        }
        String mp3 = ui.getCustomBook().items.get(2).voicePath;
        click(ui, R.id.bt_record_play);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertEquals(DataSource.toDataSource(mp3), player[0].getDataSource());
        // The right button now shows the list of pages.
        click(ui, R.id.title_view_right_layout);
        ListView pages = (ListView) ui.findViewById(R.id.lv_my_custom_);
        assertEquals(3, pages.getAdapter().getCount());
        pages.getAdapter().getView(1, null, pages).performClick();
        popup(R.id.popup_view_testing_layout);
        // Keeps the player that started for row 1, to check below that it is released once row 2
        // plays.
        ShadowMediaPlayer first = player[0];
        pages.getAdapter().getView(2, null, pages).performClick();
        popup(R.id.popup_view_testing_layout); // another row plays: the first row's player is let go
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        isbn(ui, "9787500061410");
        // Asks the catalogue for the book's name; the answer arrives on another thread, hence the
        // wait.
        click(ui, R.id.tv_get_name);
        waitFor(() -> "晚安，小星星".equals(((TextView) ui.findViewById(R.id.et_bookname)).getText().toString()));
        click(ui, R.id.bt_save);
        waitFor(ui::isFinishing);

        BookInfo sent = deviceBook("9787500061410");
        assertEquals("晚安，小星星", sent.bookName);
        // The device book's numeric id is the ISBN itself.
        assertEquals(9787500061410L, sent.id);
        CustomBook book = Account.getInstance().mUserInfo.customBooks.get(0);
        assertTrue(book.isComplete);
        // The object key is "<ISBN>/<bookId>.zip".
        String key = "9787500061410/" + book.bookId + ".zip";
        assertTrue(sent.url, sent.url.endsWith(key));
        Map<String, byte[]> zip = uploaded(key);
        assertEquals("晚安，小星星", checkTarget(zip, 3).bookName);
        // The uploaded voice of page 2 has the same length as the file recorded on the phone.
        assertEquals(zip.get("sound/2.mp3").length, new File(mp3).length());
        assertEquals((byte) 0xff, zip.get("sound/2.mp3")[0]); // an MP3 frame
    }

    /** A camera that another app holds: it cannot be opened. */
    @Implements(Camera.class)
    public static class BusyCamera extends Start.PictureCamera {
        /**
         * Every attempt to open a camera fails with a RuntimeException.
         */
        @Implementation
        protected static Camera open(int cameraId) { throw new RuntimeException("Fail to connect to camera service"); }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void busyCameraIsReportedAndTakesNoPicture() {
        // No login is needed; the camera fails as soon as the surface comes up.
        CreateBookActivity ui = Robolectric.buildActivity(CreateBookActivity.class).setup().get();
        surface(ui);
        idle();
        assertEquals(ui.getString(R.string.tips_camera_open_failure), ShadowToast.getTextOfLatestToast());
        click(ui, R.id.iv_fragment_take_pic);
        // The take-picture layout stays visible, so no picture was taken.
        assertEquals(View.VISIBLE, ui.findViewById(R.id.ll_camera_pic_take_layout).getVisibility());
    }

    @Test
    public void albumReturnsThePhotosPicked() throws Exception {
        // The album reads only from mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        HashSet<String> photos = new HashSet<>();
        // Two photos under DCIM/Camera; their paths are the result expected at the end.
        for (int i = 0; i < 2; i++) photos.add(write(dir + "/IMG_" + i + ".jpg", Start.picture()));
        // Serves the "media" authority the album queries for its photos.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ScanLocalAlbumActivity album = Robolectric.buildActivity(ScanLocalAlbumActivity.class).setup().get();
        final GridView grid = (GridView) album.findViewById(R.id.activity_scan_localalbum_content_grid);
        // Three grid entries: the two photos and position 0, which the selection loop below skips.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        for (int i = 1; i < 3; i++) grid.getAdapter().getView(i, null, grid).findViewById(R.id.local_album_grid_item_add).performClick();
        click(album, R.id.title_view_right_layout);
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // The result holds exactly the picked photo paths, in any order.
        assertEquals(photos, new HashSet<>(shadowOf(album).getResultIntent()
                .getStringArrayListExtra(cc.xiaoxi.sm_mobile.scanalbum.Constant.PARAMS_PHOTO_LIST)));
    }

    @Test
    public void manageListsEditsAndDeletesBooks() throws Exception {
        MainActivity main = login("13900000702");
        // A complete book with a name, and a draft with no name.
        CustomBook done = made("小熊过河", "9787500012344", true, 3);
        CustomBook draft = made(null, "9787500023456", false, 2);
        click(main, R.id.main_activity_mymanage_layout);
        ListView my = (ListView) main.findViewById(R.id.my_fragment_subitem_listview);
        // Position 3 of the "my" list is the entry for managing books made.
        assertEquals(main.getString(R.string.custom_manage), ((MyItemAdapter.Items) my.getItemAtPosition(3)).title);
        my.performItemClick(null, 3, 0);
        CustomManageActivity manage = next(CustomManageActivity.class);
        ListView list = (ListView) manage.findViewById(R.id.custommanage_activity_content_listview);
        assertEquals(2, list.getCount());
        // A book with no name is listed by its ISBN.
        String[] names = {"小熊过河", "9787500023456"};
        // A complete book gets the succeed mark; a draft gets the failure mark.
        int[] marks = {R.mipmap.item_succeed, R.mipmap.item_failure};
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.view_custommanage_item_name_view)).getText().toString());
            assertEquals(marks[i], shadowOf(row.findViewById(R.id.view_custommanage_item_state_button).getBackground()).getCreatedFromResId());
        }
        View row = list.getAdapter().getView(0, null, list);
        String cover = ((com.facebook.drawee.view.SimpleDraweeView) row.findViewById(R.id.view_custommanage_item_cover_view)).getController().toString();
        // The row's image controller refers to the first page's photo path.
        assertTrue(cover, cover.contains(done.items.get(0).coverPath));

        // Deleting the draft removes it from the account, deletes its directory and shrinks the
        // list to one row.
        list.getAdapter().getView(1, null, list).performClick();
        popup(R.id.popup_view_delete_layout);
        assertEquals(1, Account.getInstance().mUserInfo.customBooks.size());
        assertEquals(done.bookId, Account.getInstance().mUserInfo.customBooks.get(0).bookId);
        assertFalse(new File(Constant.PATH_CUSTOM_BOOK + draft.bookId).exists());
        assertEquals(1, list.getCount());

        // Row 0 was built above for the complete book; its popup's compile button opens the book
        // for editing.
        row.performClick();
        popup(R.id.popup_view_compile_layout);
        CreateBookActivity ui = next(CreateBookActivity.class);
        assertEquals(done.bookId, ui.getBookid());
        ListView pages = (ListView) ui.findViewById(R.id.lv_my_custom_);
        assertEquals(3, pages.getCount());
        ui.getCustomBook().items.get(2).coverPath = null; // a page without its photo yet
        View page = pages.getAdapter().getView(2, pages.getAdapter().getView(0, null, pages), pages); // a recycled row
        // The recycled row must not keep the bitmap of the row it came from.
        assertFalse(page.findViewById(R.id.custombook_item_cover_view).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void editedBookListsItsOwnFilesAfterDeleteAndAdd() throws Exception {
        bound("13900000703");
        Start.microphone();
        // An incomplete book with no ISBN and pages 0, 1 and 2.
        CustomBook made = made("旧书", null, false, 3);
        final CreateBookActivity ui = Robolectric.buildActivity(CreateBookActivity.class,
                new Intent().putExtra(Constant.EXTRA_BOOK, made)).setup().get();
        ListView pages = (ListView) ui.findViewById(R.id.lv_my_custom_);
        // Position 0 is the cover: a long press only shows the toast "封面禁止删除".
        pages.getOnItemLongClickListener().onItemLongClick(pages, null, 0, 0); // the cover stays
        idle();
        assertEquals("封面禁止删除", ShadowToast.getTextOfLatestToast());
        pages.getAdapter().getView(1, null, pages).performClick();
        popup(R.id.popup_view_delete_layout);
        assertEquals(2, pages.getCount());
        // Deleting page 1 leaves the cover file on disk.
        assertTrue(new File(made.items.get(0).coverPath).exists());
        click(ui, R.id.ib_add_new_page_layout);
        surface(ui);
        // The new page is numbered 3: numbers 0 to 2 are already used, and the number freed by the
        // deleted page is not reused.
        File page = new File(Constant.PATH_CUSTOM_BOOK + made.bookId + "/marker/3.jpg");
        // A directory at the photo's path makes the write fail.
        assertTrue(page.mkdir()); // the page's file cannot be written: the user is told and shoots again
        click(ui, R.id.iv_fragment_take_pic);
        assertEquals(ui.getString(R.string.tips_pic_save_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, ui.findViewById(R.id.ll_camera_pic_take_layout).getVisibility());
        assertTrue(page.delete());
        click(ui, R.id.iv_fragment_take_pic);
        // Retake discards the photo just taken, and the next shot is kept.
        click(ui, R.id.bt_pic_retake);
        click(ui, R.id.iv_fragment_take_pic);
        click(ui, R.id.bt_pic_next);
        click(ui, R.id.title_view_right_layout);
        pages = (ListView) ui.findViewById(R.id.lv_my_custom_);
        assertEquals(3, pages.getCount());
        pages.getAdapter().getView(2, null, pages).performClick();
        // Row 2 is the new page, which has no voice yet.
        popup(R.id.popup_view_voice_layout);
        click(ui, R.id.bt_record_start);
        ui.onKeyDown(KeyEvent.KEYCODE_BACK, null); // the user leaves while recording: the microphone is let go
        idle();
        File raw = new File(Constant.PATH_CUSTOM_BOOK + made.bookId + "/sound/3.raw");
        long heard = raw.length();
        Thread.sleep(400);
        // The raw file has not grown over 400 ms, so recording stopped when the user left.
        assertEquals(heard, raw.length());
        // Looked up again, since the list's view may have been rebuilt after leaving.
        pages = (ListView) ui.findViewById(R.id.lv_my_custom_);
        pages.getAdapter().getView(2, null, pages).performClick();
        popup(R.id.popup_view_voice_layout);
        record(ui);
        click(ui, R.id.title_view_right_layout);
        // Confirming an empty ISBN is accepted and moves on to the naming step.
        isbn(ui, "");
        assertEquals("旧书", ((TextView) ui.findViewById(R.id.et_bookname)).getText().toString());
        type(ui, R.id.et_bookname, "");
        click(ui, R.id.bt_save);
        // Saving with an empty name shows the toast "名字不能为空" and stays on the screen.
        assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
        type(ui, R.id.et_bookname, "新书");
        type(ui, R.id.et_isbn, "9787500034567");
        click(ui, R.id.bt_save);
        // For 978750003456 the weighted sum is 102, so the check digit must be 8; a final 7 is
        // rejected.
        assertEquals("请输入正确的ISBN", ShadowToast.getTextOfLatestToast());
        type(ui, R.id.et_isbn, "9787500034568");
        click(ui, R.id.bt_save);
        waitFor(ui::isFinishing);

        BookInfo sent = deviceBook("9787500034568");
        assertEquals(9787500034568L, sent.id);
        // Three pages remain in the upload: the cover page, old page 2 and new page 3.
        RContent target = checkTarget(uploaded("9787500034568/" + made.bookId + ".zip"), 3);
        // After page 1 was deleted, target position 1 holds page 2's files, and position 2 holds
        // page 3's.
        assertEquals("marker/2.jpg", target.images.get(1).image);
        assertEquals("sound/2.mp3", target.images.get(1).audio1);
        assertEquals("marker/3.jpg", target.images.get(2).image);
        assertEquals("sound/3.mp3", target.images.get(2).audio1);
    }
}
