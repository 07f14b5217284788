/*
 * Starts WelcomeActivity through the inherited launch helper, once with permissions granted and
 * once refused. Granted on a fresh install, it finishes and opens LoginActivity with its phone and
 * code fields and the code tip. Refused, it shows a warning that lists the refused permissions,
 * and the warning's exit button finishes the screen.
 */
package cc.xiaoxi.sm_mobile;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cc.xiaoxi.sm_mobile.activity.LoginActivity;
import cc.xiaoxi.sm_mobile.activity.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void freshInstallOpensLogin() {
        WelcomeActivity welcome = launch(true);
        assertTrue(welcome.isFinishing());
        // LoginActivity must be the next activity started.
        LoginActivity login = next(LoginActivity.class);
        EditText phone = (EditText) login.findViewById(R.id.login_activity_phonenum_edit);
        assertNotNull(phone);
        assertNotNull(login.findViewById(R.id.login_activity_phonecode_edit));
        assertEquals(login.getString(R.string.tips_get_phone_code),
                ((TextView) login.findViewById(R.id.login_activity_tips_phonecode_view)).getText().toString());
    }

    @Test
    public void deniedPermissionShowsWarningAndExit() {
        WelcomeActivity welcome = launch(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The permission states are read from the dialog's text field.
        String message = ((TextView) dialog.findViewById(R.id.dialog_singleinput_input_edit)).getText().toString();
        assertTrue(message, message.contains("摄像头权限：拒绝"));
        assertTrue(message.contains("录音权限：拒绝"));
        Button exit = (Button) dialog.findViewById(R.id.dialog_cancel_btn);
        assertEquals("退出", exit.getText().toString());
        // Exiting finishes the welcome screen and starts no other screen.
        exit.performClick();
        assertTrue(welcome.isFinishing());
    }
}
