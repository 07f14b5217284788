/*
 * Robolectric tests that drive the app's device screens against the simulated device held in the
 * `device` field, then check the views, toasts, the `Account` singleton and the first `UserInfo`
 * row in the LiteOrm database. Each test first signs in with its own phone number through `login`,
 * or through `bound` when a device must already be bound. It then opens a screen, mostly via
 * `fromMy`, and clicks through it. `waitFor` polls for work done by the device or on messaging
 * threads, and `idle` runs pending main-looper work before toasts and visibilities are read.
 * `stored()` returns the persisted device so each step can be checked in both memory and storage.
 */
package cc.xiaoxi.sm_mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;

import cc.xiaoxi.lib.assist.task.LoopTask;
import cc.xiaoxi.lib.messaging.bean.Response;
import cc.xiaoxi.lib.messaging.bean.SocketHost;
import cc.xiaoxi.lib.messaging.task.SenderTask;
import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.activity.BabyInfoActivity;
import cc.xiaoxi.sm_mobile.activity.BindDevActivity;
import cc.xiaoxi.sm_mobile.activity.DevInfoActivity;
import cc.xiaoxi.sm_mobile.activity.DeviceInfoActivity_back;
import cc.xiaoxi.sm_mobile.activity.MainActivity;
import cc.xiaoxi.sm_mobile.bean.BindInfo;
import cc.xiaoxi.sm_mobile.bean.DeviceInfo;
import cc.xiaoxi.sm_mobile.bean.UserInfo;
import cc.xiaoxi.sm_mobile.utils.CommonUtil;
import cc.xiaoxi.sm_mobile.utils.TimeUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bind the device, device info, baby info and the device's UDP messages. */
public class DeviceTest extends AppTestBase {


    @Test
    public void bindFromQrTextStoresDevice() throws Exception {
        MainActivity main = login("13800005001");
        // Row 1 of the My tab list opens `BindDevActivity`, and the Wi-Fi dialog it shows is the
        // latest dialog.
        BindDevActivity bind = fromMy(main, 1, BindDevActivity.class);
        Dialog wifi = ShadowDialog.getLatestDialog();
        // With the SSID empty, confirming only toasts the "SSID not empty" tip and leaves the
        // dialog open.
        wifi.findViewById(R.id.dialog_addwifi_confirm_btn).performClick();
        idle();
        assertEquals(main.getString(R.string.tips_ssid_not_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(wifi.isShowing());

        ((EditText) wifi.findViewById(R.id.dialog_addwifi_ssid_edit)).setText("home");
        wifi.findViewById(R.id.dialog_addwifi_confirm_btn).performClick();
        // Confirming with an SSID replaces the dialog with a QR code dialog, and `readQr` turns
        // its image back into text.
        String qr = readQr((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.qrcode_dialog_imageview));
        // The QR text is the JSON of a `BindInfo`, carrying the typed SSID and the signed-in
        // user's `customerId`.
        BindInfo info = new Gson().fromJson(qr, BindInfo.class);
        assertEquals("home", info.ssid);
        assertEquals(Account.getInstance().mUserInfo.customerId, info.customerId);

        // The simulated device receives the scanned text, and the bind screen finishing with
        // `RESULT_OK` shows the exchange completed.
        device.bind(qr);
        waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("dev_10001", stored().customerId);
        // Besides the stored device, the device's address is kept in `mLocalHost`.
        assertEquals("127.0.0.1", Account.getInstance().mLocalHost.devHost.ip);
        // books tab with the device's list, and the one-time notice
        assertEquals(View.GONE, main.findViewById(R.id.devicebooks_fragment_bind_layout).getVisibility());
        // After binding, the latest dialog is a notice whose text contains "联网成功".
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) notice.findViewById(R.id.dialog_singleinput_input_edit)).getText().toString().contains("联网成功"));
        notice.findViewById(R.id.dialog_confirm_btn).performClick();
        assertFalse(notice.isShowing());
        // Confirming the notice clears `isFirst` in storage, which is what keeps the notice
        // one-time.
        assertFalse(stored().isFirst);
    }

    @Test
    public void devInfoSyncUpgradeAndUnbind() throws Exception {
        MainActivity main = bound("13800005002");
        // Row 2 of the My tab list opens the device info screen.
        DevInfoActivity info = fromMy(main, 2, DevInfoActivity.class);
        ListView rows = (ListView) info.findViewById(R.id.devinfo_activity_info_listview);
        TextView syncTime = (TextView) info.findViewById(R.id.devinfo_activity_sync_text);
        // The list has 8 rows; rows 3 to 6 hold MAC, device id, firmware version and IP, and row 1
        // holds the battery level checked after the sync.
        assertEquals(8, rows.getCount());
        assertEquals("02:00:00:00:1a:2b", value(rows, 3));
        assertEquals("dev_10001", value(rows, 4));
        assertEquals("1.0.3", value(rows, 5));
        assertEquals("127.0.0.1", value(rows, 6));
        // The sync time text stays empty until a sync has succeeded.
        assertEquals("", syncTime.getText().toString());

        // The device reports 35% only for this sync, and the finally block sets it back to 80%
        // even when the wait fails.
        device.battery("35%");
        try {
            info.findViewById(R.id.devinfo_activity_sync_btn).performClick();
            waitFor(() -> "35%".equals(value(rows, 1)));
        } finally {
            device.battery("80%");
        }
        // The sync text is the `tips_sync_time` pattern filled with the stored `syncDevTime`, so
        // the sync also updates storage.
        assertEquals(String.format(info.getString(R.string.tips_sync_time),
                TimeUtil.formatTime(stored().syncDevTime, null)), syncTime.getText().toString());

        // Row 7 is the upgrade row; confirming its alert sends an upgrade request that the device
        // records with the user's `customerId`.
        rows.performItemClick(rows.getAdapter().getView(7, null, rows), 7, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> Account.getInstance().mUserInfo.customerId.equals(device.upgradeBy()));

        // Confirming unbind finishes the screen, removes the stored device, and turns both the
        // books tab and the music tab back to their bind layouts.
        info.findViewById(R.id.devinfo_activity_unbind_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(info.isFinishing());
        assertNull(stored());
        assertEquals(View.VISIBLE, main.findViewById(R.id.devicebooks_fragment_bind_layout).getVisibility());
        main.findViewById(R.id.main_activity_musicstore_layout).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ximalaya_fragment_bind_layout).getVisibility());
    }

    @Test
    public void babyInfoSavedOnDevice() throws Exception {
        MainActivity main = bound("13800005003");
        // Row 0 of the My tab list opens the baby info screen; name and age are each entered
        // through a single-input dialog.
        BabyInfoActivity baby = fromMy(main, 0, BabyInfoActivity.class);
        baby.findViewById(R.id.babyinfo_activity_nameedit_layout).performClick();
        input("小明");
        baby.findViewById(R.id.babyinfo_activity_ageedit_layout).performClick();
        // An empty age is refused with the `tips_input_age` toast, and the next `input` call types
        // 5 into the latest dialog again.
        input("");
        idle();
        assertEquals(baby.getString(R.string.tips_input_age), ShadowToast.getTextOfLatestToast());
        input("5");
        baby.findViewById(R.id.babyinfo_activity_sex_girl_layout).performClick();
        assertEquals("小明", ((TextView) baby.findViewById(R.id.babyinfo_activity_nickname_view)).getText().toString());
        assertEquals("5", ((TextView) baby.findViewById(R.id.babyinfo_activity_baby_age_view)).getText().toString());

        ViewGroup root = (ViewGroup) ((ViewGroup) baby.findViewById(android.R.id.content)).getChildAt(0);
        // The save control has no id used here, so it is found as the last child of the content
        // view's root layout.
        root.getChildAt(root.getChildCount() - 1).performClick();   // 保存
        // The device gets the values sent on save; choosing "girl" arrives as sex 0.
        waitFor(() -> "小明".equals(device.babyInfo().nickname));
        assertEquals(5, device.babyInfo().age);
        assertEquals(0, device.babyInfo().sex);
        idle();
        // The `sync_succeed` toast and the stored `babyInfo` show the save also reached local
        // storage.
        assertEquals(baby.getString(R.string.sync_succeed), ShadowToast.getTextOfLatestToast());
        assertEquals("小明", stored().babyInfo.nickname);
        assertEquals(0, stored().babyInfo.sex);
    }

    @Test
    public void deviceMessagesNoticeAndUnbindOthersDropped() throws Exception {
        MainActivity main = bound("13800005004");
        String user = Account.getInstance().mUserInfo.customerId;
        // Each of these four datagrams has the wrong sender device or the wrong recipient user, so
        // the app must drop them.
        udp(10109, "dev_other", user);      // another device
        udp(10112, "dev_other", user);
        udp(10109, "dev_10001", "user_other");  // for another user
        udp(10112, "dev_10001", "user_other");
        // The only notice that should be kept comes from the bound device itself.
        device.notifyUser("battery", "low");
        waitFor(() -> Account.getInstance().mUserInfo.notifys != null);
        idle();
        // Exactly one notice, titled "battery" and not "other", proves none of the 10109 datagrams
        // above was accepted.
        assertEquals(1, Account.getInstance().mUserInfo.notifys.size());
        assertEquals("battery", Account.getInstance().mUserInfo.notifys.get(0).title);
        assertEquals("low", CommonUtil.getInstance().mLiteOrm.query(UserInfo.class).get(0).notifys.get(0).content);
        // The 10112 datagrams from others did not unbind the device either.
        assertNotNull(stored());

        // An unbind sent by the bound device clears `mDeviceInfo`, toasts `unbind_device`, deletes
        // the stored device and shows the bind layout again.
        device.unbind();
        waitFor(() -> Account.getInstance().mDeviceInfo == null);
        idle();
        assertEquals(main.getString(R.string.unbind_device), ShadowToast.getTextOfLatestToast());
        assertNull(stored());
        assertEquals(View.VISIBLE, main.findViewById(R.id.devicebooks_fragment_bind_layout).getVisibility());
    }

    @Test
    public void deviceCallsWaitForTheDeviceAddress() throws Exception {
        MainActivity main = bound("13800005005");
        // the app's process restarted: the device's address is kept in memory only
        Account.getInstance().mLocalHost = null;
        DevInfoActivity info = fromMy(main, 2, DevInfoActivity.class);
        // With no address known, sync toasts `device_is_null` instead of sending.
        info.findViewById(R.id.devinfo_activity_sync_btn).performClick();
        idle();
        assertEquals(info.getString(R.string.device_is_null), ShadowToast.getTextOfLatestToast());
        ListView rows = (ListView) info.findViewById(R.id.devinfo_activity_info_listview);
        // The upgrade confirm also shows exactly one `device_is_null` toast, counted against the
        // total before the click.
        int toasts = ShadowToast.shownToastCount();
        rows.performItemClick(rows.getAdapter().getView(7, null, rows), 7, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(info.getString(R.string.device_is_null), ShadowToast.getTextOfLatestToast());

        device.address();   // 30101: the device tells its address
        // The app rebuilds `mLocalHost` from the device's address message, after which sync fills
        // the sync time text.
        waitFor(() -> Account.getInstance().mLocalHost != null && "127.0.0.1".equals(Account.getInstance().mLocalHost.devHost.ip));
        info.findViewById(R.id.devinfo_activity_sync_btn).performClick();
        waitFor(() -> ((TextView) info.findViewById(R.id.devinfo_activity_sync_text)).length() > 0);

        // 20 s later the device no longer answers at its address: the sync fails and says so
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Account.getInstance().mLocalHost.devHost.ip = "127.0.0.2";
        info.findViewById(R.id.devinfo_activity_sync_btn).performClick();
        waitFor(() -> info.findViewById(R.id.activity_content_layout).getVisibility() == View.VISIBLE);
        assertEquals(info.getString(R.string.tips_request_err), ShadowToast.getTextOfLatestToast());
        // a new load waits: 35 s after the ended one its error image does not replace the loading one
        syncWaitsForAddress(info.findViewById(R.id.devinfo_activity_sync_btn), info.loadView, info.loadRes);

        // the same on the music tab, 20 s after its load ended
        device.address();
        waitFor(() -> Account.getInstance().mLocalHost != null);
        main.findViewById(R.id.main_activity_musicstore_layout).performClick();
        idle();
        main.findViewById(R.id.ximalaya_fragment_sync_btn).performClick();
        waitFor(() -> main.findViewById(R.id.fragment_content_layout).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        syncWaitsForAddress(main.findViewById(R.id.ximalaya_fragment_sync_btn),
                (SimpleDraweeView) main.findViewById(R.id.fragment_load_layout_view), info.loadRes);
    }

    /** The address is lost and the user syncs: 15 s on, the loading image still shows. */
    private static void syncWaitsForAddress(View syncBtn, SimpleDraweeView load, String loadRes) {
        // With the address cleared, the sync must wait for an address instead of failing at once.
        Account.getInstance().mLocalHost = null;
        syncBtn.performClick();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // The controller's `mCacheKey` field, read by reflection, gives the image URI currently
        // set on the load view, and it must still be the loading resource after 15 s.
        assertEquals(loadRes, ((CacheKey) ReflectionHelpers.getField(load.getController(), "mCacheKey")).getUriString());
    }

    @Test
    public void oldDeviceScreenUpgradeWithoutDevice() throws Exception {
        login("13800005006");
        // The older device info screen is built directly after `login`, with no device bound.
        DeviceInfoActivity_back back = Robolectric.buildActivity(DeviceInfoActivity_back.class).setup().get();
        back.findViewById(R.id.devinfo_activity_devup_layout_btn).performClick();
        idle();
        assertEquals(back.getString(R.string.device_is_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messagingTasksEnd() throws Exception {
        // a loop stopped before its thread gets to it ends after one pass
        LoopTask loop = new LoopTask(RuntimeEnvironment.getApplication()) {
            // The 200 ms sleep in `initRun` lets `stopTask` land before the loop body ever runs.
            public void initRun() {
                try { Thread.sleep(200); } catch (InterruptedException e) { }
            }
            public void stopRun() { }
            public void onLoop() { }
        };
        // As a daemon the thread cannot keep the JVM alive, and `join` waits at most 5 s, so a
        // loop that never ends fails the assertion instead of hanging.
        loop.setDaemon(true);
        loop.startTask();
        loop.stopTask();
        loop.join(5000);
        assertFalse(loop.isAlive());
        // a message to an address that is no address is not sent, and its thread fails not
        Response r = new Response();
        // "[::device]" is not an IP literal, so no address can be made from it.
        r.recipients = new SocketHost().setIp("[::device]");
        SenderTask send = new SenderTask(RuntimeEnvironment.getApplication(), r);
        // A one-element array holds the failure, because the lambda can only capture an
        // effectively final variable.
        final Throwable[] failed = {null};
        send.setUncaughtExceptionHandler((t, e) -> failed[0] = e);
        send.startTask();
        // After at most 10 s, a null entry means no exception escaped the sender thread.
        send.join(10000);
        assertNull(failed[0]);
    }

    /**
     * Opens the My tab, clicks the given list row and returns the activity started by that click
     * via `next`.
     */
    private <T extends Activity> T fromMy(MainActivity main, int row, Class<T> cls) {
        main.findViewById(R.id.main_activity_mymanage_layout).performClick();
        idle();
        ListView list = (ListView) main.findViewById(R.id.my_fragment_subitem_listview);
        // `getView(row, null, list)` builds a fresh row view to pass as the clicked view.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        return next(cls);
    }

    /**
     * Types text into the latest single-input dialog and confirms it.
     */
    private static void input(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_singleinput_input_edit)).setText(text);
        d.findViewById(R.id.dialog_confirm_btn).performClick();
    }

    private static String value(ListView rows, int i) {
        // The row view is rebuilt from the adapter on each call, so it reflects the current data,
        // which lets `waitFor` poll it.
        return ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.devinfo_view_item_value_text)).getText().toString();
    }

    private static DeviceInfo stored() {
        // Reads the device of the first stored `UserInfo`; it is null once the device is unbound.
        return CommonUtil.getInstance().mLiteOrm.query(UserInfo.class).get(0).deviceInfo;
    }

    /** A datagram to the phone's port as a device sends it (sender and recipient chosen here). */
    private static void udp(int code, String sender, String recipient) throws Exception {
        // For example, `udp(10112, "dev_other", user)` sends code 10112 with null data, while code
        // 10109 carries a notice titled "other".
        Response r = new Response();
        r.code = code;
        r.data = code == 10109 ? "{\"title\":\"other\",\"content\":\"other\"}" : null;
        r.sender = new SocketHost().setIp("127.0.0.1").setCustomerId(sender);
        r.recipients = new SocketHost().setIp("127.0.0.1").setPort(55550).setCustomerId(recipient);
        byte[] b = new Gson().toJson(r).getBytes("UTF-8");
        // Port 0 binds an ephemeral loopback port; the Gson JSON is sent as one UTF-8 datagram to
        // the phone's port 55550.
        DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        s.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), 55550));
        s.close();
    }
}
