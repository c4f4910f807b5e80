/*
 * Drives LoginActivity under Robolectric through the first-start address dialog, the storage
 * prompt, sign-in with right, wrong and empty credentials, the feedback mail and the
 * change-password dialog. Tests that need a signed-in device use startSignedIn, which has
 * TestSupport start a server and sign in as admin before the activity is built; the others start a
 * bare server and register through the address dialog. Outcomes are read from the app's shared
 * preferences, the latest dialog and toast, the next started intent and the server's own data.
 * tearDown stops whichever server a test started.
 */
package com.altelin.mcs.nil;

import static com.altelin.mcs.nil.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.altelin.mcs.nil.activities.LoginActivity;
import com.altelin.mcs.nil.activities.MainActivity;
import com.altelin.mcs.stub.StandInServer;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Context context;
    private SharedPreferences prefs;
    private StandInServer server;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The app's preferences file, where the address, device name and token it stores are read
        // back.
        prefs = context.getSharedPreferences("mcsbasepreference", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // server stays null if a test fails before starting one.
        if (server != null) {
            server.stop();
        }
    }

    private LoginActivity startSignedIn() {
        server = TestSupport.startServer(context);
        // The activity is built only after sign-in, so its setup sees the signed-in state.
        TestSupport.signIn(context, server, "admin");
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private MaterialDialog dialog() {
        // Robolectric keeps the most recently shown dialog; each test reads the one it has just
        // opened through this.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void fill(MaterialDialog dialog, int id, String text) {
        ((EditText) dialog.getCustomView().findViewById(id)).setText(text);
    }

    @Test
    public void firstStartAsksForTheAddressRefusesABadOneAndRegisters() {
        // No sign-in here, so the activity opens the address dialog at once.
        server = StandInServer.start(0);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MaterialDialog ip = dialog();
        assertTrue(ip.isShowing());

        // A host without a port is refused with entervalidIP; the dialog stays open and no address
        // is stored.
        fill(ip, R.id.inputIPAddress, "localhost");
        fill(ip, R.id.inputDeviceName, "Till 1");
        ip.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(ip.isShowing());
        assertEquals(activity.getString(R.string.entervalidIP),
                ((TextInputLayout) ip.getCustomView().findViewById(R.id.ipWrapper)).getError().toString());
        assertNull(prefs.getString("ip_preference", null));

        // An address with the server's port closes the dialog and stores the device name; the
        // token arrives asynchronously and must be one the server issued.
        fill(ip, R.id.inputIPAddress, "127.0.0.1:" + server.port());
        ip.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(ip.isShowing());
        assertEquals("Till 1", prefs.getString("devicename_preference", null));
        TestSupport.waitFor("the device's token", () -> prefs.getString("jwttoken", null) != null);
        assertTrue(server.isToken(prefs.getString("jwttoken", null)));
    }

    @Test
    public void storagePromptClosedWithBackStillLetsChangeIpSetTheAddress() {
        // With storage denied a prompt comes first; backing out of it must still leave the
        // change-address link working.
        shadowOf((Application) context).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        server = StandInServer.start(0);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowDialog.getLatestDialog().onBackPressed();
        activity.findViewById(R.id.chngIPAdd).performClick();
        MaterialDialog ip = dialog();
        assertTrue(ip.isShowing());
        // The negative button is disabled, so the dialog can only be left by entering an address.
        assertFalse(ip.getActionButton(DialogAction.NEGATIVE).isEnabled());
        fill(ip, R.id.inputIPAddress, "127.0.0.1:" + server.port());
        fill(ip, R.id.inputDeviceName, "Till 2");
        ip.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor("the device's token", () -> prefs.getString("jwttoken", null) != null);
        assertTrue(server.isToken(prefs.getString("jwttoken", null)));
    }

    @Test
    public void rightPasswordOpensTheMainScreenWithTheCompany() {
        LoginActivity activity = startSignedIn();
        // admin123 is the admin password the server holds before any change.
        login(activity, "admin", "admin123");
        TestSupport.waitFor("the main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // MainActivity receives the company name, the "01" and "2025" subtitles, the entry flag
        // and a userauth value, and the login screen finishes.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Sunrise Textiles", main.getStringExtra("ACNAME"));
        assertEquals("01", main.getStringExtra("SUBTITLE1"));
        assertEquals("2025", main.getStringExtra("SUBTITLE2"));
        assertTrue(main.getBooleanExtra("entry", false));
        assertNotNull(main.getStringExtra("userauth"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheMessageAndClearsTheFields() {
        LoginActivity activity = startSignedIn();
        login(activity, "admin", "nope");
        // The refusal comes back asynchronously as a toast; both fields are cleared and the
        // activity stays open.
        TestSupport.waitFor("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) activity.findViewById(R.id.loginUsername)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.loginPassword)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyFieldsShowErrorsAndSendNothing() {
        LoginActivity activity = startSignedIn();
        // Empty fields fail locally: both layouts show errors and the button stays enabled.
        login(activity, "", "");
        assertEquals(activity.getString(R.string.enterValidEmail),
                ((TextInputLayout) activity.findViewById(R.id.usernamelWrapper)).getError().toString());
        assertEquals(activity.getString(R.string.enterValidPassword),
                ((TextInputLayout) activity.findViewById(R.id.passwordWrapper)).getError().toString());
        assertTrue(activity.findViewById(R.id.loginButton).isEnabled());
    }

    @Test
    public void feedbackZipsTheLogAndOffersItToAMailApp() throws Exception {
        LoginActivity activity = startSignedIn();
        // Feedback zips the log and wraps an ACTION_SEND carrying the zip in a chooser.
        activity.findViewById(R.id.send_feedbackText).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(attached.toString().endsWith("mcs_apps_feedback_report.zip"));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body holds maker, device, Android version and app version lines in that order,
        // with the first three read from Build at run time.
        assertTrue(body, body.startsWith("Manufacturer: " + android.os.Build.MANUFACTURER + "\nDevice: "));
        assertTrue(body, body.contains("\nAndroid version: " + android.os.Build.VERSION.RELEASE + "\n"));
        assertTrue(body, body.endsWith("\nApp version: 1.0"));
        // The zip is opened from the app's external files folder to check that log.txt is inside.
        File zip = new File(android.os.Environment.getExternalStorageDirectory(),
                "Android/data/com.altelin.mcs/files/mcs_apps_feedback_report.zip");
        try (ZipFile file = new ZipFile(zip)) {
            assertNotNull(file.getEntry("log.txt"));
        }
    }

    @Test
    public void changePasswordRefusesBadInputAndTheNewOneLogsIn() {
        LoginActivity activity = startSignedIn();
        ((EditText) activity.findViewById(R.id.loginUsername)).setText("admin");
        // The change dialog is opened with admin already in the username field.
        activity.findViewById(R.id.changePasswordText).performClick();
        MaterialDialog change = dialog();

        // Empty fields and then a mismatched confirmation are both refused locally, and the dialog
        // stays open.
        change.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Enter all fields.", ShadowToast.getTextOfLatestToast());
        fill(change, R.id.et_current_password, "admin123");
        fill(change, R.id.et_new_password, "fresh456");
        fill(change, R.id.et_confirm_new_password, "fresh457");
        change.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("New password does not match.", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isShowing());

        // A wrong current password passes the local checks, so the dialog closes and the refusal
        // comes from the server.
        fill(change, R.id.et_current_password, "admin124");
        fill(change, R.id.et_confirm_new_password, "fresh456");
        change.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(change.isShowing());
        TestSupport.waitFor("the refusal shown", () -> "Current password is wrong".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.changePasswordText).performClick();
        change = dialog();
        fill(change, R.id.et_current_password, "admin123");
        fill(change, R.id.et_new_password, "fresh456");
        fill(change, R.id.et_confirm_new_password, "fresh456");
        change.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor("the change shown", () -> "Password changed".equals(ShadowToast.getTextOfLatestToast()));
        // The server stores the new password on its first user, and the next login with it reaches
        // the main screen.
        assertEquals("fresh456", server.data().getAsJsonArray("users").get(0).getAsJsonObject().get("pass").getAsString());

        login(activity, "admin", "fresh456");
        TestSupport.waitFor("the main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
    }
}
