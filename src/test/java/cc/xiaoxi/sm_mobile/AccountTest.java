/*
 * Robolectric tests that drive the real screens through their views. Text is set into EditTexts,
 * views are clicked, and each step is checked against the latest toast, the next activity started,
 * the views shown and the UserInfo row stored through LiteOrm. The tests read the Account and
 * CommonUtil singletons, so stored() and Account.getInstance() see what the screens under test
 * wrote. Each test signs in with its own phone number through helpers it inherits.
 */
package cc.xiaoxi.sm_mobile;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import com.facebook.drawee.view.SimpleDraweeView;
import com.litesuits.http.HttpConfig;
import com.litesuits.http.impl.huc.HttpUrlClient;
import com.litesuits.http.request.AbstractRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.activity.BabyInfoActivity;
import cc.xiaoxi.sm_mobile.activity.BindDevActivity;
import cc.xiaoxi.sm_mobile.activity.CustomManageActivity;
import cc.xiaoxi.sm_mobile.activity.DevInfoActivity;
import cc.xiaoxi.sm_mobile.activity.LoginActivity;
import cc.xiaoxi.sm_mobile.activity.MainActivity;
import cc.xiaoxi.sm_mobile.activity.TitleMoreActivity;
import cc.xiaoxi.sm_mobile.activity.WebActivity;
import cc.xiaoxi.sm_mobile.bean.UserInfo;
import cc.xiaoxi.sm_mobile.fragment.DeviceBooksFragment;
import cc.xiaoxi.sm_mobile.fragment.MyFragment;
import cc.xiaoxi.sm_mobile.fragment.XimalayaFragment;
import cc.xiaoxi.sm_mobile.scanalbum.ScanLocalAlbumActivity;
import cc.xiaoxi.sm_mobile.utils.CommonUtil;
import standin.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login by SMS code, the main screen's tabs, the My tab and More. */
public class AccountTest extends AppTestBase {


    /**
     * Sets the text directly, so no key events or input method are involved.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Pairs every click with idle() before any assertion reads the result.
     */
    private static void tap(View v) {
        v.performClick();
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the first UserInfo row from LiteOrm, which the tests expect to be the logged-in user.
     */
    private static UserInfo stored() {
        return CommonUtil.getInstance().mLiteOrm.query(UserInfo.class).get(0);
    }

    @Test
    public void loginBySmsCode() throws Exception {
        // With no stored user yet, this start is expected to open LoginActivity.
        launch(true);
        final LoginActivity login = next(LoginActivity.class);
        final String phone = "13800000401";
        TextView tip = (TextView) login.findViewById(R.id.login_activity_tips_phonecode_view);
        // Seven digits is too short, so asking for a code is refused with the empty-phone tip.
        type(login, R.id.login_activity_phonenum_edit, "1380000");
        tap(tip);
        assertEquals(login.getString(R.string.tips_phonenum_cannot_empty), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_activity_phonenum_edit, phone);
        tap(tip);
        // the code is asked for and the countdown runs
        waitFor(() -> login.getString(R.string.tips_phone_code_success).equals(ShadowToast.getTextOfLatestToast())
                && tip.getText().toString().contains("("));
        // Three digits is refused with the empty-code tip.
        type(login, R.id.login_activity_phonecode_edit, "123");
        tap(login.findViewById(R.id.login_activity_login_btn));
        assertEquals(login.getString(R.string.tips_phonecode_cannot_empty), ShadowToast.getTextOfLatestToast());
        // a wrong code: the server's msg, and the screen stays
        String code = cloud.lastCode(phone);
        // Picks a six-digit code different from the one the server issued: 111111 if the issued
        // code is 000000, otherwise 000000.
        type(login, R.id.login_activity_phonecode_edit, code.equals("000000") ? "111111" : "000000");
        tap(login.findViewById(R.id.login_activity_login_btn));
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A rejected code leaves no user in memory.
        assertNull(Account.getInstance().mUserInfo);
        // an empty answer to the login: the login failure, and the screen stays
        HttpConfig http = CommonUtil.getInstance().mLiteHttp.getConfig();
        // The real client is saved so that the finally block restores it even if waitFor fails;
        // the later steps need it.
        HttpUrlClient net = http.getHttpClient();
        // The replacement returns an empty string for every request without reaching the server.
        http.setHttpClient(new HttpUrlClient() {
            @Override
            public String execute(HttpConfig c, AbstractRequest<?> r, com.litesuits.http.response.Response<?> res) {
                return "";
            }
        });
        try {
            tap(login.findViewById(R.id.login_activity_login_btn));
            waitFor(() -> login.getString(R.string.login_faulure).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            http.setHttpClient(net);
        }
        assertFalse(login.isFinishing());
        // With the code the server actually issued, the login succeeds and the login screen
        // finishes.
        type(login, R.id.login_activity_phonecode_edit, code);
        tap(login.findViewById(R.id.login_activity_login_btn));
        waitFor(login::isFinishing);
        next(MainActivity.class);
        // Example: phone 13800000401 is expected to be stored with customerId user_13800000401.
        assertEquals("user_" + phone, stored().customerId);
        // the next start opens the main screen straight from the stored user
        launch(true);
        next(MainActivity.class);
        // At this point the user comes from storage, not from the login screen.
        assertEquals(phone, Account.getInstance().mUserInfo.phone);
        // a login more than a day old has timed out
        assertFalse(Account.getInstance().isTimeOut());
        // 2 * 86400000 ms moves the login time back 172,800,000 ms, which is two days.
        Account.getInstance().mUserInfo.loginTime -= 2 * 86400000L;
        assertTrue(Account.getInstance().isTimeOut());
    }

    @Test
    public void mainTabsSwapFragments() throws Exception {
        MainActivity main = login("13800000402");
        // tab, its icon, its text, the fragment it shows, a view that fragment shows with no device
        Object[][] tabs = {
                {R.id.main_activity_musicstore_layout, R.id.main_activity_musicstore_layout_btn, R.id.main_activity_musicstore_layout_text,
                        R.mipmap.vioce_press, XimalayaFragment.class, R.id.ximalaya_fragment_bind_layout},
                {R.id.main_activity_mymanage_layout, R.id.main_activity_mymanage_layout_btn, R.id.main_activity_mymanage_layout_text,
                        R.mipmap.people_press, MyFragment.class, R.id.my_fragment_name_view},
                {R.id.main_activity_bookstore_layout, R.id.main_activity_bookstore_layout_btn, R.id.main_activity_bookstore_layout_text,
                        R.mipmap.book_press, DeviceBooksFragment.class, R.id.devicebooks_fragment_bind_layout}};
        // The selected-text colour; only the tab just tapped should show it.
        int on = main.getResources().getColor(R.color.NavOnselect);
        for (Object[] tab : tabs) {
            tap(main.findViewById((Integer) tab[0]));
            // The fragment in the content container must be the tab's class and must show that
            // tab's no-device view.
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_activity_content_layout);
            assertEquals(tab[4], shown.getClass());
            assertEquals(View.VISIBLE, shown.getView().findViewById((Integer) tab[5]).getVisibility());
            for (Object[] other : tabs) {
                // getCreatedFromResId gives the resource the icon was loaded from, which should be
                // the pressed image only for the tapped tab.
                int icon = shadowOf(main.findViewById((Integer) other[1]).getBackground()).getCreatedFromResId();
                // other == tab compares the row arrays by identity, so it is true only for the
                // tapped tab.
                assertEquals(other == tab, icon == (Integer) other[3]);
                assertEquals(other == tab, ((TextView) main.findViewById((Integer) other[2])).getCurrentTextColor() == on);
            }
        }
    }

    @Test
    public void myRowsWithDeviceOpenItsScreens() throws Exception {
        // Starts with a device bound, so the first three rows are expected to open their own
        // screens instead of binding.
        MainActivity main = bound("13800000405");
        tap(main.findViewById(R.id.main_activity_mymanage_layout));
        ListView rows = (ListView) main.findViewById(R.id.my_fragment_subitem_listview);
        Class<?>[] opens = {BabyInfoActivity.class, BindDevActivity.class, DevInfoActivity.class};
        for (int i = 0; i < 3; i++) {
            // Each row view is built from the adapter and clicked at position i, with i passed as
            // both the position and the row.
            rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, 0);
            // getNextStartedActivity removes the intent it returns, so each pass reads the
            // activity started by that pass's click.
            assertEquals(opens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void myTabNameAvatarAndRows() throws Exception {
        final String phone = "13800000403";
        MainActivity main = login(phone);
        tap(main.findViewById(R.id.main_activity_mymanage_layout));
        View my = main.getSupportFragmentManager().findFragmentById(R.id.main_activity_content_layout).getView();
        // A new user's name is shown as the phone number.
        assertEquals(phone, text(my, R.id.my_fragment_name_view));
        // the name: an empty one is refused, a new one is shown and stored
        tap(my.findViewById(R.id.my_fragment_username_layout));
        Dialog d = ShadowDialog.getLatestDialog();
        // Confirming with the input left empty must keep the dialog open.
        tap(d.findViewById(R.id.dialog_confirm_btn));
        assertEquals(main.getString(R.string.tips_name_not_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.dialog_singleinput_input_edit)).setText("小溪");
        tap(d.findViewById(R.id.dialog_confirm_btn));
        assertEquals("小溪", text(my, R.id.my_fragment_name_view));
        assertEquals("小溪", stored().name);
        // the avatar: one photo from the phone's pictures (storage mounted, the media provider lists it)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The photo is written under DCIM/Camera as a real 8x8 PNG so the album can list and load
        // it.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/IMG_1.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers the provider class under the media authority so that the album screen's
        // queries reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        tap(my.findViewById(R.id.my_fragment_icon_view));
        // The avatar tap is expected to start an activity for a result; its intent is reused to
        // build the album screen.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        ScanLocalAlbumActivity album = Robolectric.buildActivity(ScanLocalAlbumActivity.class, pick.intent).setup().get();
        final GridView grid = (GridView) album.findViewById(R.id.activity_scan_localalbum_content_grid);
        // The grid is expected to reach two cells for the one photo written, and cell 1 is the one
        // selected.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        tap(grid.getAdapter().getView(1, null, grid).findViewById(R.id.local_album_grid_item_add));
        // The right button in the title bar confirms the choice and finishes the album.
        tap(album.findViewById(R.id.title_view_right_layout));
        assertTrue(album.isFinishing());
        // The album's result code and intent are handed to the main screen by hand, as the input
        // to its result handling.
        shadowOf(main).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        assertEquals(photo.getAbsolutePath(), Account.getInstance().mUserInfo.logo);
        assertEquals(photo.getAbsolutePath(), stored().logo);
        String avatar = ((SimpleDraweeView) my.findViewById(R.id.my_fragment_icon_view)).getController().toString();
        // Checks the image controller's string for the file URI; the first argument prints that
        // string if the check fails.
        assertTrue(avatar, avatar.contains("uri=file://" + photo.getAbsolutePath()));
        // the rows: with no device, baby info and device info lead to binding
        ListView rows = (ListView) my.findViewById(R.id.my_fragment_subitem_listview);
        // The fourth row opens CustomManageActivity even with no device bound.
        Class<?>[] opens = {BindDevActivity.class, BindDevActivity.class, BindDevActivity.class, CustomManageActivity.class};
        for (int i = 0; i < 4; i++) {
            rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, 0);
            assertEquals(opens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void moreShowsPagesVersionAndLogsOut() throws Exception {
        MainActivity main = login("13800000404");
        tap(main.findViewById(R.id.main_activity_mymanage_layout));
        View my = main.getSupportFragmentManager().findFragmentById(R.id.main_activity_content_layout).getView();
        // The right button in the My tab's title bar opens the More screen.
        tap(my.findViewById(R.id.title_view_right_layout));
        TitleMoreActivity more = next(TitleMoreActivity.class);
        ListView rows = (ListView) more.findViewById(R.id.titlemore_activity_items_view);
        String[] titles = {more.getString(R.string.tips_copyright), more.getString(R.string.tips_use_help)};
        String[] pages = {"http://app.vendor.example/copyright.html", "http://app.vendor.example/help.html"};
        for (int i = 0; i < 2; i++) {
            // Rows 0 and 1 each open a WebActivity, whose title and loaded page are then checked.
            tap(rows.getAdapter().getView(i, null, rows));
            WebActivity web = next(WebActivity.class);
            assertEquals(titles[i], text(web.getWindow().getDecorView(), R.id.title_view_text));
            assertEquals(pages[i], shadowOf((WebView) web.findViewById(R.id.web_activity_content_view)).getLastLoadedUrl());
        }
        // Row 3 shows the version, expected to be 1.0; row 2 is not looked at.
        View version = rows.getAdapter().getView(3, null, rows);
        assertEquals(more.getString(R.string.version), text(version, R.id.view_item_title_text));
        assertEquals("1.0", text(version, R.id.view_item_value_text));
        // Logging out must clear the user in memory and every stored row, then return to the login
        // screen.
        tap(more.findViewById(R.id.titlemore_activity_logout_btn));
        assertNull(Account.getInstance().mUserInfo);
        assertTrue(CommonUtil.getInstance().mLiteOrm.query(UserInfo.class).isEmpty());
        next(LoginActivity.class);
    }
}
