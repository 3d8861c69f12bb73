/*
 * Drives the vault's extra screens end to end through the shared host: uninstall protection
 * through device admin, the four FAQ answers, the remove-ads purchase, banner and interstitial
 * network alternation, stored purchase payloads, the exit screen and a promoted app's click. Most
 * tests first reach the real vault home through toVault, which stores both a real and an active
 * fake passcode so one helper can enter either vault. Test purchases are recorded through static
 * BillingProcessor calls, so forgetPurchases clears them after each test. The click test also asks
 * an ad server over HTTP on the local machine for its counts.
 */
package com.valbedor.dialer.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.valbedor.dialer.vault.activity.BackPressActivity;
import com.valbedor.dialer.vault.activity.DialerVaultActivity;
import com.valbedor.dialer.vault.activity.FAQAnswerActivity;
import com.valbedor.dialer.vault.activity.InterstitialActivity;
import com.valbedor.dialer.vault.activity.MainActivity;
import com.valbedor.dialer.vault.activity.RemoveAdsActivity;
import com.valbedor.dialer.vault.receiver.MyDevicePolicyReceiver;
import com.valbedor.dialer.vault.utils.Preferences;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import phone.Phone;

public class ExtrasTest extends AppTest {
    @After
    public void forgetPurchases() {
        // setPurchasedForTest is a static call, so the product it records is cleared here before
        // the next test runs in the same JVM.
        BillingProcessor.resetForTest();
    }

    /** Opens the vault home with the passcode 1234, or the fake one with 5678. */
    private Activity toVault(boolean fake) {
        // Both passcodes are stored before the dialer opens, with the fake one switched on, so
        // either vault is reached by the same setup and only the dialled digits differ.
        setUpUser("1234");
        Preferences.savefakepasscode(app, "5678");
        Preferences.setfakepin(app, true);
        toDialer();
        dial(fake ? "5678" : "1234");
        // The call button submits the dialled digits; the assertion after it shows the code was
        // taken as a passcode rather than placed as a call.
        host.tap("btn_call");
        assertEquals(MainActivity.class, host.top().getClass());
        return host.top();
    }

    /** Lets the app run until the condition holds (answers from the ad server come on other threads). */
    private void until(BooleanSupplier condition) {
        // At most 40 settle rounds, stopping early once the condition holds; the assert after the
        // loop fails the test if 40 rounds were not enough, instead of looping forever.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            host.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /**
     * Asks the platform's DevicePolicyManager whether MyDevicePolicyReceiver is an active device
     * admin, which the screen's switch and label are expected to mirror.
     */
    private boolean adminActive() {
        DevicePolicyManager policies = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return policies.isAdminActive(new ComponentName(app, MyDevicePolicyReceiver.class));
    }

    private boolean switchOn() {
        return ((CompoundButton) host.find("switch_uninstall_protection")).isChecked();
    }

    @Test
    public void uninstallProtectionTurnsOnWhenGrantedAndOffAgain() {
        toVault(false);
        host.tap("tile_main_uninstall_protection");
        // 'I Know' answers the dialog the switch button brings up, and Phone.deviceAdmin then
        // answers the admin request with a grant.
        host.tap("btn_uninstall_protection_switch");
        host.tap("I Know");
        Phone.deviceAdmin(host, true);
        assertTrue(adminActive());
        assertTrue(switchOn());
        assertEquals("Enabled", text("txt_uninstall_protection"));
        // Once admin is granted, no dialog may be left open.
        assertNull(host.dialog());
        // A second tap turns protection off straight away: admin is removed and the label returns
        // to Disabled with no confirmation step in between.
        host.tap("btn_uninstall_protection_switch");
        assertFalse(adminActive());
        assertFalse(switchOn());
        assertEquals("Disabled", text("txt_uninstall_protection"));
    }

    @Test
    public void uninstallProtectionStaysOffWhenRefusedOrCancelled() {
        toVault(false);
        host.tap("tile_main_uninstall_protection");
        // Here the switch itself is tapped and the dialog's button is 'OK'; the refusal from
        // Phone.deviceAdmin must leave the switch unchecked.
        host.tap("switch_uninstall_protection");
        host.tap("OK");
        Phone.deviceAdmin(host, false);
        assertFalse(adminActive());
        assertFalse(switchOn());
        assertEquals("Disabled", text("txt_uninstall_protection"));
        host.tap("switch_uninstall_protection");
        // Cancelling the dialog must not send anything off for a result, so host.pending stays
        // empty and the switch stays off.
        host.tap("Cancel");
        assertTrue(host.pending.isEmpty());
        assertFalse(switchOn());
        assertEquals("Disabled", text("txt_uninstall_protection"));
    }

    @Test
    public void eachFaqOpensItsAnswer() {
        toVault(false);
        // FAQ row ids count from 1 while the expected answers sit in a 0-based array, so
        // txt_main_faq(i+1) is checked against answers[i]; for i = 0 that is txt_main_faq1 against
        // faq1_answer.
        int[] answers = {R.string.faq1_answer, R.string.faq2_answer, R.string.faq3_answer, R.string.faq4_answer};
        for (int i = 0; i < 4; i++) {
            host.tap("txt_main_faq" + (i + 1));
            assertEquals(FAQAnswerActivity.class, host.top().getClass());
            assertEquals(app.getString(answers[i]), text("txt_faq_answer"));
            // Back returns to the vault home before the next row is tapped, so after four round
            // trips MainActivity must be on top again.
            host.back();
        }
        assertEquals(MainActivity.class, host.top().getClass());
    }

    @Test
    public void removeAdsOffersProductsButTheStoreRefuses() {
        toVault(false);
        host.tap("tile_main_remove_ads");
        assertEquals(RemoveAdsActivity.class, host.top().getClass());
        // In this setup tapping the product ends in a dialog whose message contains 'not
        // supported', and no payload gets stored.
        host.tap("imageBackground");
        assertTrue(((TextView) host.dialog().findViewById(android.R.id.message)).getText().toString()
            .contains("not supported"));
        assertNull(Preferences.getPayload(app));
    }

    @Test
    public void bannersAlternateNetworksUntilAPayloadIsStored() {
        toVault(false);
        // Two visits in a row show the stored banner flag flipping: the first leaves it true with
        // an empty container, the second leaves it false with a com.facebook.ads.AdView as the
        // container's first child.
        host.tap("txt_main_faq1");
        assertTrue(Preferences.isBannerIsAdmob(app));
        assertEquals(0, ((ViewGroup) host.find("banner_container")).getChildCount());
        host.back();
        host.tap("txt_main_faq1");
        assertFalse(Preferences.isBannerIsAdmob(app));
        assertTrue(((ViewGroup) host.find("banner_container")).getChildAt(0) instanceof com.facebook.ads.AdView);
        host.back();
        // Any stored payload counts as a purchase: with one set, the next screen hides both ad
        // views and the flag stays false from the last visit instead of flipping.
        Preferences.setPayload(app, "paid");
        host.tap("tile_main_uninstall_protection");
        assertEquals(View.GONE, host.top().findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, host.top().findViewById(R.id.banner_container).getVisibility());
        assertFalse(Preferences.isBannerIsAdmob(app));
    }

    @Test
    public void interstitialsAlternateNetworksUntilAPayloadIsStored() {
        toVault(false);
        host.tap("tile_main_photos");
        DialerVaultActivity vault = (DialerVaultActivity) host.top();
        // The interstitial flag starts false and each showInterstitial call flips it, true then
        // false, until a payload is stored, after which a call leaves it unchanged.
        assertFalse(Preferences.isInterstitialIsAdmob(app));
        vault.showInterstitial();
        assertTrue(Preferences.isInterstitialIsAdmob(app));
        vault.showInterstitial();
        assertFalse(Preferences.isInterstitialIsAdmob(app));
        Preferences.setPayload(app, "paid");
        vault.showInterstitial();
        assertFalse(Preferences.isInterstitialIsAdmob(app));
    }

    @Test
    public void launchStoresThePayloadOfAnOwnedPurchaseAndClearsItWhenGone() {
        // The owned product's payload is in Preferences by the time the dialer opens; once the
        // product is withdrawn, a relaunch and host.waitFor(2500) must leave no payload stored.
        BillingProcessor.setPurchasedForTest("beer", "payload-1");
        setUpUser("1234");
        toDialer();
        assertEquals("payload-1", Preferences.getPayload(app));
        BillingProcessor.setPurchasedForTest("beer", null);
        host.launch();
        host.waitFor(2500);
        assertNull(Preferences.getPayload(app));
    }

    @Test
    public void exitScreenListsAdTypesAndNoReturnsHome() {
        toVault(false);
        host.back();
        assertEquals(BackPressActivity.class, host.top().getClass());
        // The tabs are filled from an ad server answer arriving on another thread, so the count of
        // three is awaited; host.find throws when nothing matches, so the two lookups after it are
        // checks on their own.
        until(() -> ((com.google.android.material.tabs.TabLayout) host.find("tabs")).getTabCount() == 3);
        host.find("Tools");
        host.find("Games");
        // a tab's fragment is made again by its class alone when the screen is recreated
        for (androidx.fragment.app.Fragment tab : ((androidx.fragment.app.FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            // FragmentFactory.instantiate throws unless the class has a public no-argument
            // constructor, so this loop fails if any tab fragment lacks one.
            new androidx.fragment.app.FragmentFactory().instantiate(app.getClassLoader(), tab.getClass().getName());
        }
        // 'No' goes back to the vault home; backing out again and choosing 'Yes' closes the app,
        // leaving no activity on top.
        host.tap("No");
        assertEquals(MainActivity.class, host.top().getClass());
        host.back();
        host.tap("Yes");
        assertNull(host.top());
    }

    @Test
    public void exitScreenNoKeepsTheFakeVaultFake() {
        toVault(true);
        host.back();
        host.tap("No");
        // The home reopened by 'No' must again carry FakePasscode true, so leaving through the
        // exit screen does not turn the fake vault into the real one.
        assertTrue(host.top().getIntent().getBooleanExtra("FakePasscode", false));
    }

    @Test
    public void promotedAppClickIsCountedAndOpensTheStore() throws Exception {
        toVault(false);
        host.back();
        // Waits until the host shows a window and the recycler view exists with an adapter, both
        // filled after the server answers.
        until(() -> host.windows().size() > 0 && hasRow());
        host.row("recycler_view", 0, false);
        assertEquals(InterstitialActivity.class, host.top().getClass());
        assertEquals("Quick Notes", text("txt_title"));
        // The server's count is read just before the install tap, so the final check sees exactly
        // the one click this tap records.
        int before = servedClicks("1", "2");
        host.tap("btnInstall");
        // The store intent goes out only after the server answers on another thread, so the test
        // waits for the newest outside intent to name the promoted package.
        until(() -> !host.outside.isEmpty() && host.outside.get(host.outside.size() - 1).getData() != null
            && host.outside.get(host.outside.size() - 1).getData().toString().contains("org.example.notes"));
        Intent store = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=org.example.notes", store.getData().toString());
        assertEquals(before + 1, servedClicks("1", "2"));
    }

    /** An ad's click count as the ad server on the port answers it (it may run in another JVM of this machine). */
    private int servedClicks(String typeId, String adId) throws Exception {
        // Posts form fields with the app's stored token, the ad type, '-' as package name and a
        // limit of 99, then scans the adsdata array for the entry whose ID matches and returns its
        // AdClick; no match fails with an AssertionError instead of returning a number.
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:18089/getAds").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("tocken=" + Preferences.getTocken(app) + "&typeID=" + typeId + "&packageName=-&limit=99")
            .getBytes(StandardCharsets.UTF_8));
        try (InputStreamReader in = new InputStreamReader(post.getInputStream(), StandardCharsets.UTF_8)) {
            for (JsonElement ad : new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("adsdata")) {
                if (adId.equals(ad.getAsJsonObject().get("ID").getAsString())) {
                    return ad.getAsJsonObject().get("AdClick").getAsInt();
                }
            }
        }
        throw new AssertionError("no ad " + adId);
    }

    /**
     * Reports false instead of failing while the recycler view is not in the layout yet, since
     * host.find throws IllegalArgumentException then.
     */
    private boolean hasRow() {
        try {
            return ((androidx.recyclerview.widget.RecyclerView) host.find("recycler_view")).getAdapter() != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
