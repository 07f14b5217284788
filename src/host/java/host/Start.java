/*
 * Drives the app inside Robolectric as a scripted user: run starts servers on loopback, sets the
 * system properties that name their hosts, opens the launcher activity, and then reads one command
 * per line from standard input. Each command acts on the window on top, which is a dialog over the
 * top activity if one shows, else the activity. After each command, settle advances the main
 * looper in 20 ms steps. While it runs it opens activities the app started, hands photo requests
 * to cameraApp, closes finished activities with their results and prints toasts. The activity
 * stack and its parallel list of request codes are the shared state, and they must grow and shrink
 * together. PictureCamera and the shadows set up in phoneAudio supply the camera, microphone and
 * media player.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.AudioStoreServer;
import standin.CloudServer;
import standin.DeviceStandIn;
import standin.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host of the app here: Robolectric stands in for the phone. It starts the stand-ins on
 * loopback (cloud, audio store, device), points the app at them through its settings, launches the
 * manifest's launcher activity, answers the permission request as a user would, follows each
 * screen the app opens and prints what it shows. Commands from standard input act as the user:
 * see README.md. Nothing of the app's logic is here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.PictureCamera.class)
public class Start {

    /**
     * Runs only run() through JUnit so the Robolectric runner builds the Android environment
     * first; the exit status is 0 only if that test passed, after each failure's trace is printed.
     */
    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(Request.method(Start.class, "run"));
        for (Failure f : result.getFailures()) {
            System.out.println("host failed: " + f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Controllers of the open activities, bottom first; the last entry is the screen on top.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Request code each stack entry was opened with, at the same index; -1 means no result is
     * handed back when that screen closes.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * How many toasts have been printed, compared with ShadowToast's running count so each pass
     * prints a new toast once.
     */
    private int toasts;
    private CloudServer cloud;
    private DeviceStandIn device;
    /**
     * Resolved launcher intent, kept so restart can open the same activity again.
     */
    private Intent launcher;

    @Test
    public void run() throws Exception {
        // Ports come from the cloud.port and audio.port system properties, defaulting to 18081 and
        // 18082; the device server is started with 8080.
        cloud = CloudServer.start(Integer.getInteger("cloud.port", 18081));
        AudioStoreServer audio = AudioStoreServer.start(Integer.getInteger("audio.port", 18082));
        device = DeviceStandIn.start(8080);
        // Set before any activity is built below, so the properties are already in place whenever
        // the app reads them.
        System.setProperty("sm.api.host", cloud.apiHost());
        System.setProperty("sm.api.oss", "http://127.0.0.1:" + cloud.port() + "/picturebook/api/104");
        System.setProperty("ximalaya.host", "http://127.0.0.1:" + audio.port());
        say("stand-ins: cloud " + cloud.apiHost() + ", audio store :" + audio.port() + ", device :" + device.port());

        // no native libraries here: Fresco's SoLoader must not look for them
        com.facebook.soloader.SoLoader.setInTestMode();
        // the phone's storage is mounted, and its media provider lists the pictures on it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaStoreProvider under the authority media, the one MediaStore's content
        // URIs use, so cameraApp's query on EXTERNAL_CONTENT_URI reaches it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Player and microphone hooks go in before the first screen is created.
        phoneAudio();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity answering MAIN/LAUNCHER in the app's own package; if none
        // matches, get(0) throws IndexOutOfBoundsException.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launcher = new Intent(launch).setClassName(app, info.activityInfo.name);
        // Request code -1: the first screen hands no result to anything.
        open(launcher, -1);
        settle(1500);
        show();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        // Reads until end of input or quit; blank lines and lines starting with # are skipped
        // without settling.
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            say("> " + line);
            if (line.equals("quit")) break;
            // A failing command only prints its exception; the loop still settles and prints the
            // screen afterwards.
            try {
                command(line);
            } catch (Exception e) {
                say("! " + e);
            }
            // The settle.ms property sets how long the app runs after each command, 1500 ms by
            // default.
            settle(Long.getLong("settle.ms", 1500));
            show();
        }
        // Servers are stopped in the reverse of their start order.
        device.stop();
        audio.stop();
        cloud.stop();
    }

    /**
     * Splits the line into at most three words (command, first argument, rest of line with spaces
     * kept). root is taken before the command acts, so it is the window on top when the command
     * begins.
     */
    private void command(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        View root = topWindow();
        switch (w[0]) {
            case "show":
                break;
            case "wait":
                settle((long) (Double.parseDouble(w[1]) * 1000));
                break;
            case "click":
                // substring(6) skips "click ", so the key may hold spaces: "click Log in" looks
                // for the id name or text "Log in".
                View v = find(root, line.substring(6).trim());
                if (v == null) throw new IllegalArgumentException("no view " + line.substring(6));
                // a label that takes no click lies over what the finger then touches
                if (v.isClickable()) v.performClick();
                else tap(root, v);
                break;
            case "type":
                ((EditText) find(root, w[1])).setText(w.length > 2 ? w[2] : "");
                break;
            case "item":
                // listOf also accepts a view that wraps its list and exposes it through
                // getRefreshableView.
                AdapterView<?> list = listOf(find(root, w[1]));
                int pos = Integer.parseInt(w[2]);
                // a drop-down's entry is chosen from its list: the spinner selects it
                if (list instanceof AbsSpinner) list.setSelection(pos);
                else list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
                break;
            case "back":
                // A dialog over the top screen takes the back key first; otherwise only the
                // key-down event goes to the top activity.
                Dialog d = topDialog();
                if (d != null) d.onBackPressed();
                else top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                break;
            case "restart":
                // the user leaves the app and opens it again from the launcher
                for (int i = stack.size() - 1; i >= 0; i--) stack.get(i).pause().stop().destroy();
                stack.clear();
                requestCodes.clear();
                open(launcher, -1);
                break;
            case "code":
                // the user reads the SMS and types the code into the given field
                String code = cloud.lastCode(w[1]);
                say("SMS code: " + code);
                if (w.length > 2) ((EditText) find(root, w[2])).setText(code);
                break;
            case "device":
                deviceCommand(w);
                break;
            case "start":
                // the system starts a screen by its intent (as adb's am start does), with extras name=text or name:int=n
                open(extras(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                        w[1].startsWith(".") ? RuntimeEnvironment.getApplication().getPackageName() + w[1] : w[1]), w), -1);
                break;
            case "broadcast":
                // the system or a service on the phone (push service, connectivity) sends a broadcast, with text extras
                RuntimeEnvironment.getApplication().sendBroadcast(extras(new Intent(w[1]), w));
                break;
            case "deny":
                // the user takes the app's permissions back in the phone's settings and denies them when asked again
                denying = true;
                Application a = RuntimeEnvironment.getApplication();
                // Takes back every permission the package's manifest requests, as listed by its
                // package info.
                shadowOf(a).denyPermissions(a.getPackageManager().getPackageInfo(a.getPackageName(),
                        PackageManager.GET_PERMISSIONS).requestedPermissions);
                break;
            case "photo":
                // the phone's camera app took a picture earlier: it lies in DCIM/Camera
                File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + w[1]);
                photo.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(photo)) {
                    Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(
                            w[1].endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
                }
                say("photo on the phone: " + photo);
                break;
            case "popup":
                // prints the popup on top, or taps its view found by id name or text
                if (popup() == null) throw new IllegalStateException("no popup");
                // Uses the root of the popup's hierarchy, so find and dump see the whole popup
                // window and not only its content view.
                View pv = popup().getContentView().getRootView();
                // With no argument the popup is printed with the prefix "  popup "; otherwise
                // substring(6) skips "popup " and the rest is the key to tap.
                if (w.length == 1) dump(pv, "  popup ");
                else tap(pv, find(pv, line.substring(6).trim()));
                break;
            case "camera":
                camera(w[1]);
                break;
            case "tap":
                // a finger tap (touch down and up) on a view of the popup on top, else of the screen
                View tr = popup() != null ? popup().getContentView().getRootView() : root;
                tap(tr, find(tr, line.substring(4).trim()));
                break;
            case "enter":
                // the keyboard's action key (send, search...) in the field
                TextView field = (TextView) find(root, w[1]);
                // Masking imeOptions with IME_MASK_ACTION drops the flag bits and keeps only the
                // action, for example IME_ACTION_SEARCH. onEditorAction then reports that action
                // as if the key were pressed.
                field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
                break;
            case "pull":
                pullUp(find(root, w[1]));
                break;
            case "player":
                // Lists every player created since start, including released ones, with its state
                // and the dataSource field read from its data source.
                for (ShadowMediaPlayer p : players) {
                    say("phone player: " + p.getState() + " " + ReflectionHelpers.getField(p.getDataSource(), "dataSource"));
                }
                break;
            default:
                throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    /**
     * Set by the deny command and read by answerPermissions for every screen opened afterwards.
     */
    private boolean denying;

    /** The name=value words after the first two of a command, as extras (text, or int for name:int=n). */
    private Intent extras(Intent intent, String[] w) {
        if (w.length > 2) {
            for (String pair : w[2].split("\\s+")) {
                // Each pair must contain '='. Everything after the first '=' is the value, and
                // values cannot hold spaces. For example, "start .Play id:int=7 title=a=b" gives
                // the int extra id = 7 and the text extra title = "a=b".
                int eq = pair.indexOf('=');
                String name = pair.substring(0, eq);
                if (name.endsWith(":int")) intent.putExtra(name.substring(0, name.length() - 4), Integer.parseInt(pair.substring(eq + 1)));
                else intent.putExtra(name, pair.substring(eq + 1));
            }
        }
        return intent;
    }

    /**
     * w[1] is the subcommand and w[2] the rest of the line.
     */
    private void deviceCommand(String[] w) throws Exception {
        switch (w[1]) {
            case "bind":
                // the device's camera reads the QR code that is on the screen
                String qr = readQr(topWindow());
                say("device reads QR: " + qr);
                device.bind(qr);
                break;
            case "notify":
                // Splits the rest into its first word and the remainder: "notify hello some text"
                // gives "hello" and "some text"; a single word gives an empty second part.
                String[] tc = w[2].split("\\s+", 2);
                device.notifyUser(tc[0], tc.length > 1 ? tc[1] : "");
                break;
            case "unbind":
                device.unbind();
                break;
            case "address":
                device.address();
                break;
            default:
                throw new IllegalArgumentException("unknown device command " + w[1]);
        }
    }

    /**
     * Shadows of every MediaPlayer created, added by the create listener below and printed by the
     * player command.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /**
     * The phone's media player streams the audio it is given (64 kbps MP3 for its length), or knows
     * a recorded file's length (32 kbit/s); the microphone hears a 440 Hz tone in real time.
     */
    private void phoneAudio() {
        microphone();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        // Called for each data source a player is given; the first MediaInfo value is the duration
        // in milliseconds and the second is the preparation delay, here 0.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            String url = ReflectionHelpers.getField(ds, "dataSource");
            // A local file's duration is its byte count / 4, which is 32 kbit/s, or 4 bytes per
            // ms: a 4000-byte recording lasts 1000 ms.
            if (!url.startsWith("http")) return new ShadowMediaPlayer.MediaInfo((int) (new File(url).length() / 4), 0);
            try (InputStream in = new URL(url).openStream()) {
                int n = 0;
                // Downloads the whole stream only to count its bytes; each read's data is thrown
                // away.
                for (int r; (r = in.read(new byte[4096])) > 0; ) n += r;
                say("phone streams " + url + " (" + n + " bytes)");
                // n * 8 / 64 turns bytes into bits and divides by 64 bits per millisecond (64
                // kbit/s), so 80,000 bytes give 10,000 ms.
                return new ShadowMediaPlayer.MediaInfo(n * 8 / 64, 0);
            } catch (IOException e) {
                say("phone cannot stream " + url + ": " + e);
                return null;
            }
        });
    }

    /** A finger tap on the view, dispatched from the root of its window. */
    private void tap(View root, View v) {
        if (v == null) throw new IllegalArgumentException("no such view");
        int[] r = new int[2], t = new int[2];
        root.getLocationInWindow(r);
        v.getLocationInWindow(t);
        // Coordinates are relative to the root: the view's window position minus the root's, plus
        // half its size. A 80x40 view at (100,200) under a root at (0,0) is tapped at (140,220).
        float x = t[0] - r[0] + v.getWidth() / 2f, y = t[1] - r[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up share a point and are 100 ms apart, so the pair reads as a single tap, not a
        // drag.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Holders already given surfaceCreated, so each preview surface is created once even though
     * settle calls surfaces on every pass.
     */
    private final Set<SurfaceHolder> surfaces = new HashSet<>();

    /**
     * The camera of the screen on top sees an EAN-13 barcode: one 640x480 NV21 preview frame (Robolectric's camera preview
     * size) goes to the screen's preview callback.
     */
    private void camera(String code) throws Exception {
        Activity a = top();
        // The top activity itself must implement PreviewCallback; the frame goes straight to it
        // with a null camera.
        if (!(a instanceof Camera.PreviewCallback)) throw new IllegalStateException("no camera preview on this screen");
        // Gives any preview surface its callbacks first, as the phone does once the view shows.
        surfaces(a.getWindow().getDecorView());
        int w = 640, h = 480;
        // Requested as 400x160; the centring below uses the matrix's own size.
        BitMatrix m = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 400, 160);
        // NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes: 640*480*3/2 =
        // 460,800.
        byte[] frame = new byte[w * h * 3 / 2];
        // 128 is neutral chroma, so the frame is grey-scale; the luma part is overwritten in full
        // below.
        Arrays.fill(frame, (byte) 128);
        int ox = (w - m.getWidth()) / 2, oy = (h - m.getHeight()) / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean bar = x >= ox && y >= oy && x < ox + m.getWidth() && y < oy + m.getHeight() && m.get(x - ox, y - oy);
                // Bars are luma 0 and everything else is 255. With a 400x160 matrix the offsets
                // are ox = (640-400)/2 = 120 and oy = (480-160)/2 = 160.
                frame[y * w + x] = bar ? 0 : (byte) 255;
            }
        }
        say("camera sees EAN-13 " + code);
        ((Camera.PreviewCallback) a).onPreviewFrame(frame, null);
    }

    /** The microphone hears a 440 Hz tone, in real time (16 kHz, 16 bit). */
    public static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Sample counter kept across reads, so the sine wave runs on without a jump between
            // buffers.
            long n;
            @Override
            public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
                try {
                    // 16 kHz of 16-bit samples is 32 bytes per millisecond, so sleeping len/32 ms
                    // paces delivery to real time: 3200 bytes take 100 ms.
                    Thread.sleep(len / 32);
                } catch (InterruptedException e) {
                    // An interrupted read reports 0 bytes.
                    return 0;
                }
                // Writes whole 2-byte samples only; with an odd len the last byte is not written,
                // though len is still returned.
                for (int i = off; i + 1 < off + len; i += 2, n++) {
                    // Amplitude 8000 out of 32767; sample n falls at time n/16000 s.
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 16000.0));
                    // Little-endian: low byte first, then high byte.
                    buf[i] = (byte) v;
                    buf[i + 1] = (byte) (v >> 8);
                }
                return len;
            }
        });
    }

    /** A 640x480 JPEG of a page, a new colour each time. */
    public static byte[] picture() {
        Bitmap page = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // Hue steps 47 degrees per shot modulo 360, so shots 0, 1 and 2 give hues 0, 47 and 94 at
        // saturation 0.6 and value 0.9. The increment is the one counter shared by PictureCamera
        // and cameraApp.
        page.eraseColor(Color.HSVToColor(new float[]{(PictureCamera.shots++ * 47) % 360, 0.6f, 0.9f}));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        page.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The camera: each picture is a 640x480 JPEG of a page, a new colour each shot. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Count of pictures made by picture(), for this shadow and the camera app alike; it is
         * static, so restart keeps it.
         */
        private static int shots;
        /**
         * The shadowed Camera, handed to the JPEG callback as the camera that took the picture.
         */
        @RealObject Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The raw callback is never called; only shutter and then JPEG, in that order, and
            // each is skipped if null.
            byte[] data = picture();
            say("camera: picture " + shots);
            if (shutter != null) shutter.onShutter();
            if (jpeg != null) jpeg.onPictureTaken(data, real);
        }
    }

    /** A camera preview on the screen gets its surface, as the phone gives it once the view shows. */
    private void surfaces(View v) {
        // Hidden views and everything under them are skipped, so a preview that is not yet visible
        // gets its surface on a later settle pass.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof SurfaceView) {
            SurfaceHolder h = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            // add returns false for a holder seen before, which keeps the callbacks from running
            // twice.
            if (surfaces.add(h)) {
                // Iterates over a copy, so callbacks that add or remove callbacks while being
                // called do not disturb the loop.
                for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks())) {
                    cb.surfaceCreated(h);
                    // Format 0 and 640x480, the size camera() builds its frames at.
                    cb.surfaceChanged(h, 0, 640, 480);
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    private PopupWindow popup() {
        // Only the newest popup window is checked; an older one still showing is ignored.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p : null;
    }

    /** The finger drags the list up from its last row shown; a second passes. */
    private void pullUp(View list) throws Exception {
        ViewGroup rows = listOf(list);
        // Starts at 90% of the list's height or 5 px above the bottom of the last row shown,
        // whichever is higher on screen. With height 1000 and the last row's bottom at 600, from
        // is 595.
        float x = list.getWidth() / 2f, from = Math.min(list.getHeight() * 0.9f, rows.getChildAt(rows.getChildCount() - 1).getBottom() - 5);
        // Drags up by 80% of the height but not above y = 1: with height 1000 and from 595, to is
        // 1.
        float to = Math.max(from - list.getHeight() * 0.8f, 1);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Ten moves, 20 ms apart, in equal steps from from to to.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        // The last move repeats the end point one second after the touch began, so nothing moves
        // during the final 800 ms before the finger lifts.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, to, 0));
        settle(300);
        // After settle, the looper's clock jumps one more second in a single step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Starts an activity as the system would, pausing the one below it. */
    private void open(Intent intent, int requestCode) throws Exception {
        // The intent must name a component whose class is an Activity; otherwise asSubclass throws
        // ClassCastException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The screen below is only paused, not stopped; settle resumes it when this one closes.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        // Added together with the controller so both lists keep matching indexes.
        requestCodes.add(requestCode);
        // setup runs the activity through create, start, postCreate, resume and visible.
        c.setup();
        say("== screen " + cls.getSimpleName());
        // A permission request made during setup is answered at once.
        answerPermissions(c.get());
    }

    /** The user grants every permission the app asks for (denies them all after the command deny). */
    private void answerPermissions(Activity a) {
        // Looks only at the request this activity made most recently; null means it made none.
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        if (req == null) return;
        say("permission request: " + String.join(", ", req.requestedPermissions) + (denying ? " -> denied" : " -> granted"));
        // Grants at the application level so later permission checks pass, then reports the
        // outcome to the activity itself.
        if (!denying) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        int[] results = new int[req.requestedPermissions.length];
        // One result per permission asked for, all granted or all denied.
        for (int i = 0; i < results.length; i++) results[i] = denying ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
    }

    /** Runs the main looper for a while, following started and finished screens. */
    private void settle(long ms) throws Exception {
        // Bounded by wall-clock time: each pass runs 20 ms of looper time, then sleeps 20 ms
        // unless a screen was opened.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // the phone's clock follows real time, so delayed tasks (timers, countdowns) run too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            printToasts();
            if (!stack.isEmpty()) surfaces(topWindow());
            Intent next = null;
            int code = -1;
            ShadowActivity.IntentForResult r = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
            if (r != null) {
                next = r.intent;
                code = r.requestCode;
            }
            // An explicit intent opens its activity, and the next pass starts at once, without the
            // sleep.
            if (next != null && next.getComponent() != null) {
                open(next, code);
                continue;
            }
            // An implicit image-capture intent goes to cameraApp; any other implicit intent is
            // taken from the queue and nothing happens.
            if (next != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction())) {
                cameraApp(next, code);
                continue;
            }
            // Scans from the top down, so removing index i leaves the indexes still to visit
            // unchanged.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing()) {
                    // Only closing the top screen resumes the one below and hands it a result; a
                    // finishing screen lower down is only destroyed.
                    boolean wasTop = i == stack.size() - 1;
                    int request = requestCodes.get(i);
                    // The shadow is kept because its result code and result intent are read after
                    // the controller has destroyed the activity.
                    ShadowActivity sa = shadowOf(a);
                    stack.get(i).pause().stop().destroy();
                    stack.remove(i);
                    requestCodes.remove(i);
                    say("== closed " + a.getClass().getSimpleName());
                    if (wasTop && !stack.isEmpty()) {
                        Activity below = top();
                        // A result goes back only if the closed screen was opened with a request
                        // code of 0 or more.
                        if (request >= 0) result(below, request, sa.getResultCode(), sa.getResultIntent());
                        // The result is delivered before resume, matching the platform, where
                        // onActivityResult comes before onResume.
                        stack.get(stack.size() - 1).resume();
                        say("== screen " + below.getClass().getSimpleName());
                    }
                }
            }
            if (stack.isEmpty()) {
                say("no screen left");
                // Ends the process at once with status 0; control never returns to the command
                // loop.
                System.exit(0);
            }
            Thread.sleep(20);
        }
    }

    private void result(Activity a, int request, int resultCode, Intent data) throws Exception {
        // onActivityResult is protected, so it is called by reflection; invoke still dispatches to
        // the activity's own override.
        Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        m.invoke(a, request, resultCode, data);
    }

    /** The phone's camera app: takes one picture into the intent's output (a picture of the media provider) and returns RESULT_OK to the screen that asked. */
    private void cameraApp(Intent intent, int request) throws Exception {
        // EXTRA_OUTPUT must be a media provider URI whose last segment is the image row's _ID.
        Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The asking screen is the top one; it is paused while the picture is taken and resumed
        // after its result.
        ActivityController<? extends Activity> asked = stack.get(stack.size() - 1);
        asked.pause();
        String file;
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media._ID + " = ?", new String[]{out.getLastPathSegment()}, null)) {
            c.moveToFirst();
            file = c.getString(0);
        }
        try (FileOutputStream o = new FileOutputStream(file)) {
            o.write(picture());
        }
        say("camera app: picture " + PictureCamera.shots + " saved as " + file + " (" + out + ")");
        // Data is null, so the picture exists only in the file the caller named.
        result(asked.get(), request, Activity.RESULT_OK, null);
        asked.resume();
    }

    private void printToasts() {
        // Only counts are compared, so if several toasts appear in one pass only the latest text
        // is printed.
        int n = ShadowToast.shownToastCount();
        if (n > toasts) {
            toasts = n;
            say("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The dialog showing over the top screen, if any. */
    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Checks the most recently shown dialogs first.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context c = shown.get(i).getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            // Only a dialog still showing that belongs to the top screen counts; dialogs of
            // screens below are ignored.
            if (shown.get(i).isShowing() && c == top()) return shown.get(i);
        }
        return null;
    }

    private View topWindow() {
        Dialog d = topDialog();
        // Commands look inside the dialog when one covers the screen, else inside the activity's
        // window.
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private void show() {
        if (stack.isEmpty()) return;
        Dialog d = topDialog();
        say("-- " + top().getClass().getSimpleName() + (d != null ? " with dialog" : ""));
        // The activity's whole tree is printed even when a dialog covers it.
        dump(top().getWindow().getDecorView(), "  ");
        if (d != null) {
            say("-- dialog");
            dump(d.getWindow().getDecorView(), "  ");
        }
        PopupWindow p = popup();
        if (p != null) {
            say("-- popup");
            // Prints the popup's content view only, where the popup command uses its root.
            dump(p.getContentView(), "  ");
        }
    }

    private void dump(View v, String indent) {
        // Hidden views and everything under them are left out of the output.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        // A list prints each adapter row as its visible texts joined by " | ", with rows built
        // afresh from the adapter, not its child views. A list without an adapter prints as "list
        // of 0".
        if (v instanceof AdapterView) {
            Adapter ad = ((AdapterView<?>) v).getAdapter();
            int n = ad == null ? 0 : ad.getCount();
            say(indent + "[" + id + "] list of " + n);
            for (int i = 0; i < n; i++) {
                StringBuilder sb = new StringBuilder();
                texts(ad.getView(i, null, (ViewGroup) v), sb);
                say(indent + "  " + i + ": " + sb.toString().trim());
            }
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            // An empty field shows its hint in parentheses instead.
            if (text.isEmpty() && t.getHint() != null) text = "(" + t.getHint() + ")";
            // A text view with neither text nor id is not printed.
            if (!text.isEmpty() || id != null) {
                say(indent + (v instanceof EditText ? "edit " : "") + (id != null ? "[" + id + "] " : "") + text);
            }
        } else if (v instanceof ImageView && id != null) {
            say(indent + "[" + id + "] image" + imageUri(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children keep the parent's indent, so the tree prints flat.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent);
        }
    }

    /** The URI a Fresco view's controller loads (its cache key's source), after a space; else nothing. */
    private String imageUri(View v) {
        DraweeController c = v instanceof SimpleDraweeView ? ((SimpleDraweeView) v).getController() : null;
        if (!(c instanceof PipelineDraweeController)) return "";
        // Reads the controller's private mCacheKey field by reflection; a null key prints nothing.
        CacheKey key = ReflectionHelpers.getField(c, "mCacheKey");
        return key == null ? "" : " " + key.getUriString();
    }

    private void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Each non-empty text is followed by " | "; dump trims only the trailing space.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private String idName(View v) {
        // Views with no id, or whose id has no resource entry, give null; the lookup's exception
        // is swallowed.
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** A view by its id name, else by its text. */
    private View find(View v, String key) {
        // Depth-first in child order, and the first match wins; hidden views and their subtrees
        // never match.
        if (v.getVisibility() != View.VISIBLE) return null;
        // On each view the id name is checked before the text.
        if (key.equals(idName(v))) return v;
        if (v instanceof TextView && key.equals(((TextView) v).getText().toString())) {
            // the clickable row around a label
            View c = v;
            while (!c.isClickable() && c.getParent() instanceof View && !(c.getParent() instanceof AdapterView)) c = (View) c.getParent();
            return c.isClickable() ? c : v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), key);
                if (f != null) return f;
            }
        }
        return null;
    }

    private AdapterView<?> listOf(View v) throws Exception {
        if (v instanceof AdapterView) return (AdapterView<?>) v;
        // Any other view must have a public getRefreshableView() returning its list; without one,
        // getMethod throws NoSuchMethodException.
        return (AdapterView<?>) v.getClass().getMethod("getRefreshableView").invoke(v);
    }

    /**
     * Depth-first; the first ImageView holding a bitmap is decoded. If that bitmap holds no
     * readable code, the decoder throws instead of the search going on. Returns null when no image
     * has a bitmap.
     */
    private String readQr(View v) throws Exception {
        if (v instanceof ImageView) {
            Drawable dr = ((ImageView) v).getDrawable();
            Bitmap b = dr instanceof BitmapDrawable ? ((BitmapDrawable) dr).getBitmap() : null;
            // For drawables that switch between states or levels, uses the bitmap of the drawable
            // currently shown.
            if (b == null && dr != null && dr.getCurrent() instanceof BitmapDrawable) b = ((BitmapDrawable) dr.getCurrent()).getBitmap();
            if (b != null) {
                int[] px = new int[b.getWidth() * b.getHeight()];
                b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
                // The ARGB pixels pass through a luminance source and a hybrid binarizer, and the
                // reader tries every format it supports.
                return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String s = readQr(((ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        }
        return null;
    }

    /**
     * Static, so the static PictureCamera shadow can print too; all output goes to standard
     * output.
     */
    private static void say(String s) {
        System.out.println(s);
    }
}
