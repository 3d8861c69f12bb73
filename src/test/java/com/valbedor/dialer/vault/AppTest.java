package com.valbedor.dialer.vault;

import android.app.Activity;
import android.content.Context;
import com.valbedor.dialer.vault.utils.Preferences;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import phone.FrontCamera;
import phone.Host;
import phone.Phone;

/** Base of the app's tests: the phone as the start program boots it, and a user who has been through setup. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrontCamera.class)
public abstract class AppTest {
    protected Host host;
    protected Context app;

    @Before
    public void bootPhone() {
        host = Phone.boot();
        app = host.app;
    }

    /** The intro is done, the security question answered ("blue") and, unless null, the passcode set. */
    protected void setUpUser(String passcode) {
        Preferences.setAppIntro(app, true);
        Preferences.savesecurityquestion(app, "What is your favorite book?");
        Preferences.savesecurityanswer(app, "blue");
        if (passcode != null) {
            Preferences.savepasscode(app, passcode);
        }
    }

    /** Launches the app and lets the splash run through to the dialer. */
    protected Activity toDialer() {
        host.launch();
        host.waitFor(2500);
        return host.top();
    }

    /** Presses the keypad's keys for each character of {@code digits}. */
    protected void dial(String digits) {
        for (char key : digits.toCharArray()) {
            host.tap(key == '*' ? "lout_numstar" : key == '#' ? "lout_numhash" : "lout_num" + key);
        }
    }
}
