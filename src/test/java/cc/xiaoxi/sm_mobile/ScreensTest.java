/*
 * Reaches screens and receivers directly, by building an activity from its intent or by sending a
 * broadcast. It checks what they show and what they change in the Account singleton and in the
 * user record saved with LiteOrm. It covers the notice list and its clear button, logout with its
 * confirm dialog, the permission warning's help page, and the QR screen. It also covers push
 * messages sorted by their code, and the push alias saved as the account's rID. The inherited
 * helpers log in or bind a phone number first.
 */
package cc.xiaoxi.sm_mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.activity.HelpPerActivity;
import cc.xiaoxi.sm_mobile.activity.LoginActivity;
import cc.xiaoxi.sm_mobile.activity.NotifyActivity;
import cc.xiaoxi.sm_mobile.activity.QRcodeActivity;
import cc.xiaoxi.sm_mobile.activity.UserSetActivity;
import cc.xiaoxi.sm_mobile.bean.UserInfo;
import cc.xiaoxi.sm_mobile.jpush.AliasUtils;
import cc.xiaoxi.sm_mobile.utils.CommonUtil;
import cc.xiaoxi.sm_mobile.view.pulltorefresh.PullToRefreshListView;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The screens and receivers no route reaches, started by their intent or broadcast. */
public class ScreensTest extends AppTestBase {


    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Account account() {
        return Account.getInstance();
    }

    /** The rows of a pull-to-refresh list (its header row left out). */
    private static Adapter rows(NotifyActivity notify) {
        // The list wraps its adapter because of the header; unwrapping leaves only the notices.
        ListView list = ((PullToRefreshListView) notify.findViewById(R.id.notify_activity_content_listview)).getRefreshableView();
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void noticesFromTheDeviceAreListedAndCleared() throws Exception {
        bound("13900090001");
        device.notifyUser("喝水", "该喝水了");
        // The notice arrives asynchronously, and notifys may be null before the first one.
        waitFor(() -> account().mUserInfo.notifys != null && account().mUserInfo.notifys.size() == 1);

        NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class, new Intent(app(), NotifyActivity.class)).setup().get();
        Adapter rows = rows(notify);
        assertEquals(1, rows.getCount());
        // The row view comes from the adapter with no parent, not from the screen.
        View row = rows.getView(0, null, null);
        assertEquals("喝水", text(row, R.id.notifyadapter_view_item_title_view));
        assertEquals("该喝水了", text(row, R.id.notifyadapter_view_item_content_view));
        // The time reads like 2024-01-01 08:00:00.
        assertTrue(text(row, R.id.notifyadapter_view_item_time_view).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        notify.findViewById(R.id.notify_activity_clear_btn).performClick();
        // Clearing empties this same adapter at once, with no idle, and the saved record keeps an
        // empty or null list.
        assertEquals(0, rows.getCount());
        UserInfo stored = CommonUtil.getInstance().mLiteOrm.query(UserInfo.class).get(0);
        assertTrue(stored.notifys == null || stored.notifys.isEmpty());
    }

    @Test
    public void logoutAsksFirstThenOpensLogin() throws Exception {
        login("13900090002");
        UserSetActivity set = Robolectric.buildActivity(UserSetActivity.class, new Intent(app(), UserSetActivity.class)).setup().get();

        set.findViewById(R.id.userset_activity_logout_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录吗？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Cancelling leaves the user logged in and the screen open.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(account().isLogin());
        assertFalse(set.isFinishing());

        set.findViewById(R.id.userset_activity_logout_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming logs out, deletes every saved user record, finishes the screen and starts
        // LoginActivity.
        idle();
        assertFalse(account().isLogin());
        assertTrue(CommonUtil.getInstance().mLiteOrm.query(UserInfo.class).isEmpty());
        assertTrue(set.isFinishing());
        next(LoginActivity.class);
    }

    @Test
    public void helpButtonOfThePermissionWarningOpensTheHelpPage() {
        // Starting with permissions refused brings up the warning dialog.
        launch(false);
        Dialog warning = ShadowDialog.getLatestDialog();
        TextView help = (TextView) warning.findViewById(R.id.dialog_confirm_btn);
        assertEquals("帮助", help.getText().toString());
        help.performClick();

        HelpPerActivity page = next(HelpPerActivity.class);
        StringBuilder shown = new StringBuilder();
        // Appends every TextView under the content root in layout order, each followed by '|', so
        // the string pins the headings and their order.
        collect(page.findViewById(android.R.id.content), shown);
        assertEquals("权限说明|定位权限|WIFI权限|摄像头权限|录音权限|", shown.toString());
    }

    /**
     * Depth-first: a view's own text comes before its children, which are visited in index order.
     * A view that is not a ViewGroup fails the loop test at once, so it adds no children.
     */
    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void qrScreenShowsTheCodeOfItsExtra() throws Exception {
        launch(true);
        // The Chinese SSID checks that non-ASCII text survives being drawn into the image and read
        // back by readQr.
        String code = "{\"ssid\":\"家里\",\"customerId\":\"user_1\"}";
        QRcodeActivity qr = Robolectric.buildActivity(QRcodeActivity.class,
                new Intent(app(), QRcodeActivity.class).putExtra("QRCODE", code)).setup().get();
        assertEquals(code, readQr((ImageView) qr.findViewById(R.id.qrcode_activity_imageview)));
    }

    /** What the push service hands to JPushReceiver: the message text and its extras JSON. */
    private static void push(int code, String message) {
        // The extras carry only the code, for example {"code":10107}.
        push("{\"code\":" + code + "}", message);
    }

    private static void push(String extras, String message) {
        // The message text goes in EXTRA_MESSAGE and the JSON with the code in EXTRA_EXTRA. Idling
        // then runs the receiver on the main looper.
        app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, extras)
                .putExtra(JPushInterface.EXTRA_MESSAGE, message));
        idle();
    }

    @Test
    public void pushMessagesReachTheAccountByTheirCode() throws Exception {
        bound("13900090003");
        // 10107 updates battery and versions from the message. The mac is not in the message, and
        // the account must still hold the one checked.
        push(10107, "{\"battery\":\"50%\",\"versions\":\"1.0.4\"}");
        assertEquals("50%", account().mDeviceInfo.battery);
        assertEquals("1.0.4", account().mDeviceInfo.versions);
        assertEquals("02:00:00:00:1a:2b", account().mDeviceInfo.mac);

        // 10102 with content replaces the books. 10102 with song categories replaces the song
        // lists and keeps the books.
        push(10102, "{\"content\":[{\"bookName\":\"推送的书\",\"ISBN\":\"9787500099999\"}]}");
        assertEquals(1, account().mDeviceInfo.books.size());
        assertEquals("推送的书", account().mDeviceInfo.books.get(0).bookName);
        push(10102, "{\"music\":[{\"Mp3Name\":\"新歌.mp3\"}],\"story\":[],\"english\":[],\"poetry\":[]}");
        assertEquals("新歌", account().mDeviceInfo.music.get(0).musicName);
        assertEquals(1, account().mDeviceInfo.books.size());
        push(10102, "{\"story\":[{\"Mp3Name\":\"故事.mp3\"}]}");   // a category left out is empty
        assertEquals("故事", account().mDeviceInfo.story.get(0).musicName);
        assertTrue(account().mDeviceInfo.music.isEmpty());

        // 10109 appends a notice.
        push(10109, "{\"title\":\"推送\",\"content\":\"来自推送\",\"createTime\":\"2024-01-01 08:00:00\"}");
        assertEquals("来自推送", account().mUserInfo.notifys.get(0).content);
        // a message sent a minute ago has timed out; one sent now is taken
        long now = System.currentTimeMillis();
        push("{\"code\":10109,\"time\":\"" + (now - 60000) + "\"}", "{\"title\":\"旧\",\"content\":\"过时\"}");
        push("{\"code\":10109,\"time\":\"" + now + "\"}", "{\"title\":\"新\",\"content\":\"及时\"}");
        // The stale message is dropped, so there are 2 notices and not 3, and the timely one is at
        // index 1.
        assertEquals(2, account().mUserInfo.notifys.size());
        assertEquals("及时", account().mUserInfo.notifys.get(1).content);

        // 10112 unbinds: it shows a toast and clears the device both in memory and in the saved
        // record.
        push(10112, "");
        assertEquals("解除绑定", ShadowToast.getTextOfLatestToast());
        assertNull(account().mDeviceInfo);
        assertNull(CommonUtil.getInstance().mLiteOrm.query(UserInfo.class).get(0).deviceInfo);

        // 10104 binds the device named in the message and saves it.
        push(10104, "{\"customerId\":\"dev_20002\",\"battery\":\"9%\"}");
        assertEquals("dev_20002", account().mDeviceInfo.customerId);
        assertEquals("dev_20002", CommonUtil.getInstance().mLiteOrm.query(UserInfo.class).get(0).deviceInfo.customerId);
    }

    @Test
    public void aliasSetWithThePushServiceBecomesTheAccountsRid() throws Exception {
        login("13900090004");
        AliasUtils.setAlias(app(), "ALIAS9");
        // Idling lets the alias result posted to the main thread arrive.
        idle();
        assertEquals("ALIAS9", account().mUserInfo.rID);
        assertEquals("ALIAS9", CommonUtil.getInstance().mLiteOrm.query(UserInfo.class).get(0).rID);
        // the alias made once is kept
        app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("keyAlias", "STORED9").commit();
        // After the keyAlias preference is written, getAlias returns that value as it is.
        assertEquals("STORED9", AliasUtils.getAlias(app()));
    }
}
