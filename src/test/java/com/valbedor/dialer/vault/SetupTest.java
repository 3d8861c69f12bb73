package com.valbedor.dialer.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.valbedor.dialer.vault.activity.DialerActivity;
import com.valbedor.dialer.vault.activity.SecurityQuestionActivity;
import com.valbedor.dialer.vault.activity.SplashActivity;
import com.valbedor.dialer.vault.activity.TrashActivity;
import com.valbedor.dialer.vault.intro.IntroActivity;
import com.valbedor.dialer.vault.receiver.MySecretCodeReceiver;
import com.valbedor.dialer.vault.services.MyFirebaseMessagingService;
import com.valbedor.dialer.vault.utils.Preferences;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import phone.Phone;

public class SetupTest extends AppTest {
    @After
    public void resetStandIns() {
        FirebaseRemoteConfig.setValueForTest("VersionDialerVault", null);
        FirebaseRemoteConfig.setFetchFailsForTest(false);
        BillingProcessor.resetForTest();
    }

    private void assertTop(Class<? extends Activity> expected) {
        assertEquals(expected, host.top().getClass());
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private boolean retryShown() {
        return host.top().findViewById(R.id.btn_retry).isShown();
    }

    private ComponentName launcherAlias() {
        return new ComponentName(app, app.getPackageName() + ".MyDialer");
    }

    // Launcher -> intro (permission slide holds) -> security question (empty refused) -> splash -> dialer
    @Test
    public void firstRunGoesThroughIntroAndSecurityQuestionToTheDialer() {
        host.launch();
        assertTop(IntroActivity.class);
        for (int i = 0; i < 4; i++) {
            host.tap("Next");
        }
        host.tap("btn_grant_permission");
        Phone.permissions(host, false);
        host.tap("Next");
        assertTrue(host.find("Grant permission to move further").isShown());
        host.tap("btn_grant_permission");
        Phone.permissions(host, true);
        host.tap("Next");
        host.tap("Done");
        assertTop(SecurityQuestionActivity.class);
        host.tap("btn_security_question");
        assertEquals("Please enter answer", ((TextInputLayout) host.find("txt_input_security_question")).getError());
        assertNull(Preferences.getsecurityquestion(app));
        host.type("txtbx_security_question", "blue");
        host.tap("btn_security_question");
        assertTop(SplashActivity.class);
        host.waitFor(2500);
        assertTop(DialerActivity.class);
        assertEquals("Who was your childhood hero?", Preferences.getsecurityquestion(app));
        assertEquals("blue", Preferences.getsecurityanswer(app));
        assertEquals("Create a 4-digit passcode", text("txt_passcode_text"));
    }

    @Test
    public void keyboardDoneOnTheAnswerSavesLikeTheButton() {
        Preferences.setAppIntro(app, true);
        host.launch();
        assertTop(SecurityQuestionActivity.class);
        TextView answer = (TextView) host.find("txtbx_security_question");
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.settle();
        assertTop(SecurityQuestionActivity.class);
        assertNull(Preferences.getsecurityanswer(app));
        host.type("txtbx_security_question", "red");
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.settle();
        assertTop(SplashActivity.class);
        assertEquals("red", Preferences.getsecurityanswer(app));
    }

    // Splash
    @Test
    public void splashWithoutNetworkShowsRetryThatGoesOnOnceTheNetworkIsBack() {
        setUpUser("1234");
        Phone.network(host, false);
        host.launch();
        assertTop(SplashActivity.class);
        assertTrue(text("txt_splash_progress").startsWith("No internet connection"));
        host.tap("btn_retry");
        assertTrue(retryShown());
        Phone.network(host, true);
        host.tap("btn_retry");
        assertFalse(retryShown());
        host.waitFor(2500);
        assertTop(DialerActivity.class);
        assertEquals("http://127.0.0.1:18089/", Preferences.getADRes(app));
    }

    @Test
    public void newerRemoteVersionOffersTheStorePageOrClosesTheSplash() {
        setUpUser("1234");
        FirebaseRemoteConfig.setValueForTest("VersionDialerVault", "29");
        host.launch();
        host.waitFor(2500);
        assertTop(SplashActivity.class);
        host.tap("btnYes");
        Intent store = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        host.tap("btnNo");
        assertTop(DialerActivity.class);
    }

    @Test
    public void billingCheckClearsAStalePayloadAndStoresAnOwnedOne() {
        setUpUser("1234");
        Preferences.setPayload(app, "stale");
        FirebaseRemoteConfig.setValueForTest("VersionDialerVault", "not a number");
        assertEquals(DialerActivity.class, toDialer().getClass());
        assertNull(Preferences.getPayload(app));
        BillingProcessor.setPurchasedForTest("beer", "paid");
        assertEquals(DialerActivity.class, toDialer().getClass());
        assertEquals("paid", Preferences.getPayload(app));
    }

    @Test
    public void failedFetchHoldsUntilLinksAreStoredThenGoesOn() {
        setUpUser("1234");
        FirebaseRemoteConfig.setFetchFailsForTest(true);
        host.launch();
        assertTrue(text("txt_splash_progress").startsWith("Connectivity issue"));
        assertTrue(retryShown());
        FirebaseRemoteConfig.setFetchFailsForTest(false);
        host.tap("btn_retry");
        host.waitFor(2500);
        assertTop(DialerActivity.class);
        FirebaseRemoteConfig.setFetchFailsForTest(true);
        assertEquals(DialerActivity.class, toDialer().getClass());
    }

    // Secret code, push message, rate/share dialog
    @Test
    public void secretCodeFromThePhoneDialerOpensTheAppWithItsIconHidden() {
        setUpUser("1234");
        app.getPackageManager().setComponentEnabledSetting(launcherAlias(),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        assertNull(host.top());
        assertEquals("5551234", Phone.placeCall(host, "5551234"));
        assertEquals("##9999", Phone.placeCall(host, "##9999"));
        assertNull(host.top());
        assertNull(Phone.placeCall(host, "##1234"));
        host.waitFor(2500);
        assertTop(DialerActivity.class);
    }

    @Test
    public void secretCodeShowsTheIconAgainWhenTheDialerCannotStart() {
        setUpUser("1234");
        app.getPackageManager().setComponentEnabledSetting(launcherAlias(),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        Preferences.sethideappicon(app, true);
        Context failing = new ContextWrapper(app) {
            @Override
            public void startActivity(Intent intent) {
                throw new ActivityNotFoundException();
            }
        };
        new MySecretCodeReceiver().onReceive(failing,
            new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "##1234"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            app.getPackageManager().getComponentEnabledSetting(launcherAlias()));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("hideappicon", true));
    }

    @Test
    public void pushMessagePostsANotificationThatOpensTheDialer() {
        Map<String, String> titleOnly = new HashMap<>();
        titleOnly.put("DialerVaultTitle", "Hi");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
            .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(titleOnly));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, notifications.getActiveNotifications().length);
        Phone.push(host, "News", "A new version");
        Notification posted = notifications.getActiveNotifications()[0].getNotification();
        assertEquals("News", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A new version", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(DialerActivity.class.getName(),
            shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void everyFourthRestoreFromTrashShowsTheRateOrShareDialog() throws Exception {
        setUpUser("1234");
        File trash = new File(app.getFilesDir(), "trash");
        trash.mkdirs();
        for (String name : new String[] {"a.txt", "b.txt"}) {
            try (FileWriter out = new FileWriter(new File(trash, name))) {
                out.write(name);
            }
        }
        Preferences.setShareRateCount(app, 2);
        host.open(new Intent(app, TrashActivity.class));
        host.row("gridview", 0, false);
        host.tap("Unhide");
        assertEquals(3, Preferences.getShareRateCount(app));
        assertNull(host.dialog());
        host.row("gridview", 0, false);
        host.tap("Unhide");
        assertEquals(0, Preferences.getShareRateCount(app));
        assertEquals(0, trash.list().length);
        host.tap("btnNo");
        assertNull(host.dialog());
    }
}
