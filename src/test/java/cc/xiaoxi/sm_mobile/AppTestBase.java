package cc.xiaoxi.sm_mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.facebook.soloader.SoLoader;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.activity.BindDevActivity;
import cc.xiaoxi.sm_mobile.activity.LoginActivity;
import cc.xiaoxi.sm_mobile.activity.MainActivity;
import cc.xiaoxi.sm_mobile.activity.WelcomeActivity;
import standin.AudioStoreServer;
import standin.CloudServer;
import standin.DeviceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-ins once per test JVM on loopback, points the app's settings at them, and
 * drives the app the way its launcher and the user do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so the servers outlive each test instance; JUnit makes a new instance per test, and
     * the null check below starts them only once per JVM.
     */
    protected static CloudServer cloud;
    protected static AudioStoreServer audio;
    protected static DeviceStandIn device;

    @Before
    public void standIns() throws Exception {
        // Outside the null check, so every test sets it, not only the first.
        SoLoader.setInTestMode();
        if (cloud == null) {
            // Port 0 lets the system pick a free port; port() reads it back for the properties
            // below.
            cloud = CloudServer.start(0);
            audio = AudioStoreServer.start(0);
            // Fixed port 8080, unlike the servers above; BooksTest restarts the device on this
            // same port.
            device = DeviceStandIn.start(8080);
            // Set after the servers start, since the URLs need their actual ports; they stay set
            // for the rest of the JVM.
            System.setProperty("sm.api.host", cloud.apiHost());
            System.setProperty("sm.api.oss", "http://127.0.0.1:" + cloud.port() + "/picturebook/api/104");
            System.setProperty("ximalaya.host", "http://127.0.0.1:" + audio.port());
        }
    }

    /**
     * The system destroys the screens the app finished (the login screen's countdown stops with
     * them), and the user logs out: the next test starts from a fresh install.
     */
    @After
    public void logOut() {
        // A screen that called finish() is still listed as resumed; destroying it here ends its
        // work before the next test.
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (a.isFinishing()) InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        }
        // Account is a singleton that lives across tests, so clearing it is what makes the next
        // test a fresh install.
        Account.getInstance().clearLogin();
    }

    /** Opens the launcher screen; the user answers its permission request (all granted or all denied). */
    protected WelcomeActivity launch(boolean grant) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Assumes the launcher asked for permissions during setup(); with no request, req is null
        // and the next line throws.
        ShadowActivity.PermissionsRequest req = shadowOf(welcome).getLastRequestedPermission();
        int[] results = new int[req.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Granted on the application too, so later permission checks agree with the results; a
        // denial changes nothing there.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        welcome.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        idle();
        return welcome;
    }

    /** The screen the app started last, created and resumed. */
    protected <T extends Activity> T next(Class<T> cls) {
        // Each call takes the next started intent, so two calls expect two screen starts, in
        // order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A fresh install: the user logs in by SMS code and reaches the main screen. */
    protected MainActivity login(final String phone) throws Exception {
        launch(true);
        final LoginActivity login = next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_activity_phonenum_edit)).setText(phone);
        login.findViewById(R.id.login_activity_tips_phonecode_view).performClick();
        // The code is issued on the server's thread, not this one; poll until it exists.
        waitFor(() -> cloud.lastCode(phone) != null);
        ((EditText) login.findViewById(R.id.login_activity_phonecode_edit)).setText(cloud.lastCode(phone));
        login.findViewById(R.id.login_activity_login_btn).performClick();
        waitFor(login::isFinishing);
        return next(MainActivity.class);
    }

    /** Logged in, the user binds the device: the device's camera reads the QR code on the screen. */
    protected MainActivity bound(String phone) throws Exception {
        MainActivity main = login(phone);
        BindDevActivity bind = Robolectric.buildActivity(BindDevActivity.class).setup().get();
        // Expects the Wi-Fi dialog to be the newest dialog once the bind screen is set up.
        Dialog wifi = ShadowDialog.getLatestDialog();
        ((EditText) wifi.findViewById(R.id.dialog_addwifi_ssid_edit)).setText("home");
        wifi.findViewById(R.id.dialog_addwifi_confirm_btn).performClick();
        // After confirm, the QR dialog is the newest one.
        device.bind(readQr((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.qrcode_dialog_imageview)));
        waitFor(bind::isFinishing);
        return main;
    }

    protected static String readQr(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // One ARGB int per pixel, row by row; a 300x300 image needs 90000 entries.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (HTTP and UDP answers come from other threads). */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // 10 s deadline; with the 20 ms pause that is at most about 500 rounds. An exception from
        // done.call() ends the wait at once.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
