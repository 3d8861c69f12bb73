/*
 * Drives the dialer keypad that guards the vault: creating and confirming a passcode, other codes
 * turning into phone calls, the fake PIN and its separate vault, the forgotten-passcode question,
 * and the lockscreen settings for changing the passcode, fingerprint unlock and face-down closing.
 * Before each test the calling and contacts permissions are granted and any fingerprint
 * authentication is cancelled. code dials and presses call, toVault reaches the real home, and
 * assertVault tells the real and fake home apart by the FakePasscode extra.
 */
package com.valbedor.dialer.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.GridView;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputLayout;
import com.valbedor.dialer.vault.activity.DialerActivity;
import com.valbedor.dialer.vault.activity.DialerVaultActivity;
import com.valbedor.dialer.vault.activity.FakePINActivity;
import com.valbedor.dialer.vault.activity.ForgetPasscodeActivity;
import com.valbedor.dialer.vault.activity.LockscreenSettingsActivity;
import com.valbedor.dialer.vault.activity.MainActivity;
import com.valbedor.dialer.vault.utils.Preferences;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import phone.Phone;

/** The keypad as the vault's lock: passcode, fake PIN, forgotten passcode, lockscreen settings. */
public class LockTest extends AppTest {
    @Before
    public void permissionsGrantedNoFingerWaiting() {
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.CALL_PHONE,
            android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS);
        com.github.ajalt.reprint.core.Reprint.cancelAuthentication();
    }

    private void code(String digits) {
        dial(digits);
        host.tap("btn_call");
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private void assertTop(Class<? extends Activity> expected) {
        assertEquals(expected, host.top().getClass());
    }

    private void assertVault(boolean fake) {
        assertTop(MainActivity.class);
        assertEquals(fake, host.top().getIntent().getBooleanExtra("FakePasscode", false));
    }

    private Intent lastOutside() {
        // The newest outside intent is taken as the last one in the list.
        return host.outside.get(host.outside.size() - 1);
    }

    private void toVault(String passcode) {
        setUpUser(passcode);
        toDialer();
        code(passcode);
        assertVault(false);
    }

    @Test
    public void firstUseCreatesPasscodeOnceConfirmed() {
        // With no passcode stored, 'OK' dismisses the first-use dialog and the keypad asks to
        // create one.
        setUpUser(null);
        toDialer();
        host.tap("OK");
        assertEquals("Create a 4-digit passcode", text("txt_passcode_text"));
        // The field takes at most 4 digits: dialling 12345 leaves 1234.
        dial("12345");
        assertEquals("1234", text("EditTextPhoneNumber"));
        host.tap("btn_call");
        assertEquals("Confirm passcode", text("txt_passcode_text"));
        // A mismatched confirmation keeps the confirm step and stores nothing; the message is
        // matched exactly as the app shows it.
        code("1235");
        assertEquals("Passcode dose not match.", ShadowToast.getTextOfLatestToast());
        assertEquals("Confirm passcode", text("txt_passcode_text"));
        assertNull(Preferences.getpasscode(app));
        code("1234");
        assertVault(false);
        assertEquals("1234", Preferences.getpasscode(app));
    }

    @Test
    public void wrongPasscodePlacesACall() {
        setUpUser("1234");
        toDialer();
        // A code that is not the passcode is dialled as a number: the keypad stays on top and a
        // tel: intent goes out.
        code("4321");
        assertTop(DialerActivity.class);
        assertEquals("tel:4321", lastOutside().getDataString());
    }

    @Test
    public void fakePinOpensTheFakeVault() throws Exception {
        toVault("1234");
        host.tap("tile_main_fake_pin");
        // The switch turns the fake PIN on at once; the set button then asks for the fake code
        // twice, entry and confirmation.
        host.tap("switch_fakepin");
        assertTrue(Preferences.getfakepin(app));
        host.tap("btn_set_fakepin");
        code("5555");
        code("5555");
        assertTop(FakePINActivity.class);
        assertEquals("5555", Preferences.getfakepasscode(app));
        // Setting the fake code leaves the real passcode untouched.
        assertEquals("1234", Preferences.getpasscode(app));

        host.launch();
        host.waitFor(2500);
        code("5555");
        assertVault(true);
        File vault = new File(app.getFilesDir(), "DialerVault");
        // One real image and two decoys: the fake vault's photos grid must show only the two in
        // fakeimages.
        assertTrue(new File(vault, "images/real.jpg").createNewFile());
        assertTrue(new File(vault, "fakeimages/decoy1.jpg").createNewFile());
        assertTrue(new File(vault, "fakeimages/decoy2.jpg").createNewFile());
        host.tap("tile_main_photos");
        assertTop(DialerVaultActivity.class);
        assertEquals(2, ((GridView) host.find("gridview")).getAdapter().getCount());
        host.back();
        // A contact added through DatabaseHandler must not appear in the fake vault, which still
        // shows its empty-contacts layout.
        new com.valbedor.dialer.vault.utils.DatabaseHandler(app).addContact(new com.valbedor.dialer.vault.gs.ContactDetail("Ann"));
        host.tap("tile_main_contacts");
        assertTrue(host.find("lout_no_contacts").isShown());
    }

    @Test
    public void fakePasscodeSwitchedOffPlacesACall() {
        setUpUser("1234");
        Preferences.savefakepasscode(app, "5555");
        Preferences.setfakepin(app, true);
        toDialer();
        code("1234");
        host.tap("tile_main_fake_pin");
        // With the fake PIN off, 5555 is an ordinary number again and places a call after
        // relaunch.
        host.tap("btn_fakepin_switch");
        assertEquals("Disabled", text("txt_fakepin"));
        assertFalse(Preferences.getfakepin(app));
        host.launch();
        host.waitFor(2500);
        code("5555");
        assertTop(DialerActivity.class);
        assertEquals("tel:5555", lastOutside().getDataString());
    }

    @Test
    public void rightAnswerSetsANewPasscode() {
        setUpUser("1234");
        toDialer();
        // The nine-digit code 123456789 opens the forgotten-passcode screen instead of placing a
        // call.
        code("123456789");
        assertTop(ForgetPasscodeActivity.class);
        assertEquals("What is your favorite book?", text("txt_forget_question"));
        host.type("txtbx_forget_answer", "BLUE");
        // A correct answer returns to the keypad asking for a new passcode, which must again be
        // confirmed before it replaces 1234.
        host.tap("btn_forget_passcode");
        assertTop(DialerActivity.class);
        assertEquals("Create a 4-digit passcode", text("txt_passcode_text"));
        code("9999");
        code("9999");
        assertEquals("9999", Preferences.getpasscode(app));
        host.launch();
        host.waitFor(2500);
        code("9999");
        assertVault(false);
    }

    @Test
    public void emptyOrWrongAnswerChangesNothing() {
        setUpUser("1234");
        toDialer();
        code("123456789");
        TextInputLayout answer = (TextInputLayout) host.find("txt_input_forget_answer");
        // An empty answer and a wrong one each set their own error on the TextInputLayout, and the
        // passcode stays 1234.
        host.tap("btn_forget_passcode");
        assertEquals(app.getString(R.string.screen_forget_empty), answer.getError().toString());
        host.type("txtbx_forget_answer", "red");
        host.tap("btn_forget_passcode");
        assertEquals(app.getString(R.string.screen_forget_wrong), answer.getError().toString());
        assertTop(ForgetPasscodeActivity.class);
        assertEquals("1234", Preferences.getpasscode(app));
    }

    @Test
    public void changePasscodeInSettingsOnlyWhenConfirmed() {
        toVault("1234");
        host.tap("tile_main_lockscreen_settings");
        host.tap("Change passcode");
        // One entry followed by back abandons the change; only an entry followed by a matching
        // confirmation replaces the passcode.
        code("7777");
        host.back();
        assertTop(LockscreenSettingsActivity.class);
        assertEquals("1234", Preferences.getpasscode(app));
        host.tap("Change passcode");
        code("7777");
        code("7777");
        assertTop(LockscreenSettingsActivity.class);
        assertEquals("7777", Preferences.getpasscode(app));
    }

    @Test
    public void fingerprintUnlocksOnceSwitchedOn() {
        toVault("1234");
        host.launch();
        host.waitFor(2500);
        // Before the setting is on a finger leaves the keypad in place; once on, a failed read
        // keeps the keypad and a matching one opens the real vault.
        Phone.finger(host, true);
        assertTop(DialerActivity.class);
        code("1234");
        host.tap("tile_main_lockscreen_settings");
        host.tap("Use fingerprint");
        assertTrue(Preferences.usefingerprint(app));
        host.launch();
        host.waitFor(2500);
        Phone.finger(host, false);
        assertTop(DialerActivity.class);
        Phone.finger(host, true);
        assertVault(false);
    }

    @Test
    public void faceDownLocksOnceSwitchedOn() throws Exception {
        toVault("1234");
        // While face-down closing is off, this tilt pair leaves the vault home open.
        Phone.tilt(host, false);
        Phone.tilt(host, true);
        assertTop(MainActivity.class);
        host.tap("tile_main_lockscreen_settings");
        host.tap("Face down to close");
        assertTrue(Preferences.facedown(app));
        host.back();
        assertTop(MainActivity.class);
        // switched off on the settings screen, which listens since it opened: leaving lets the sensor go
        host.tap("tile_main_lockscreen_settings");
        Activity settings = host.top();
        host.tap("Face down to close");
        host.back();
        // The listener field is read by reflection from the settings activity just left, and the
        // SensorManager shadow must no longer hold it.
        Field listener = LockscreenSettingsActivity.class.getDeclaredField("accelerometerListener");
        listener.setAccessible(true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        assertFalse(shadowOf(sensors).hasListener((SensorEventListener) listener.get(settings)));
        host.tap("tile_main_lockscreen_settings");
        // Switched on again, the tilt pair on the trash screen returns to the keypad and destroys
        // the vault home below it, so the passcode is needed once more.
        host.tap("Face down to close");
        host.back();
        Activity vault = host.top();
        host.tap("tile_main_trash");
        Phone.tilt(host, false);
        Phone.tilt(host, true);
        assertTop(DialerActivity.class);
        assertTrue(vault.isDestroyed());
        code("1234");
        assertVault(false);
    }
}
