/*
 * Keeps the app's settings as static get and set pairs, one key each, with no state of its own
 * beyond the key constants. Each getter reads through prefs() with a fixed default, and each
 * setter writes through one of the three put helpers, so every value lives in one shared file. No
 * call order is needed: a getter called before its setter returns its default, which callers take
 * to mean the value is not set yet.
 */
package com.valbedor.dialer.vault.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Every stored setting of the app, kept in the default SharedPreferences. That is the same file the
 * preference screen of LockscreenSettings writes, so usefingerprint() and facedown() read its
 * switches under their keys "usefingerprint" and "facedown". Strings default to null (callers test
 * them against null), flags to false and counters to 0.
 */
public class Preferences {

    /**
     * Each key must keep one value type, because SharedPreferences throws ClassCastException when,
     * for example, getBoolean reads a key that was stored as a String. Changing a key's type
     * therefore needs a new key name.
     */
    private static final String KEY_PASSCODE = "passcode";
    private static final String KEY_FAKE_PASSCODE = "fakepasscode";
    private static final String KEY_FAKE_PIN = "fakepin";
    private static final String KEY_SECURITY_QUESTION = "securityquestion";
    private static final String KEY_SECURITY_ANSWER = "securityanswer";
    private static final String KEY_APP_INTRO = "appintro";
    private static final String KEY_BREAK_IN_ALERT = "breakinalert";
    private static final String KEY_BREAK_IN_COUNT = "breakincount";
    private static final String KEY_PAYLOAD = "payload";
    private static final String KEY_BANNER_ADMOB = "banneradmob";
    private static final String KEY_INTERSTITIAL_ADMOB = "interstitialadmob";
    private static final String KEY_SHARE_RATE_COUNT = "shareratecount";
    private static final String KEY_DIALER_SHOWCASE = "dialershowcase";
    private static final String KEY_FILE_SHOWCASE = "fileshowcase";
    private static final String KEY_AD_RES = "adres";
    private static final String KEY_AD_WEB_SERVICE = "adwebservice";
    private static final String KEY_TOCKEN = "tocken";
    private static final String KEY_HIDE_APP_ICON = "hideappicon";
    // Written by the SwitchPreferenceCompat rows of R.xml.lockscreen_settings.
    private static final String KEY_USE_FINGERPRINT = "usefingerprint";
    /**
     * These two strings must match the keys of the switch rows on the settings screen; if either
     * side is renamed, the getters below find no entry and quietly return false.
     */
    private static final String KEY_FACE_DOWN = "facedown";

    /**
     * Every accessor fetches the default file again, and the platform caches that instance per
     * file name, so the call is cheap and any Context of the app reaches the same data.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so a getter
     * right after a setter sees the new value, but a failed write is not reported. Passing null as
     * the value removes the key, so a later get returns its null default again.
     */
    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Counters are replaced, not added to: a caller counting up reads, adds and writes back
     * itself, e.g. getBreakIncount gives 2, then setBreakIncount(3).
     */
    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Returns exactly the string last given to savepasscode, or null until a non-null one has been
     * saved.
     */
    public static String getpasscode(Context context) {
        return prefs(context).getString(KEY_PASSCODE, null);
    }

    public static void savepasscode(Context context, String passcode) {
        putString(context, KEY_PASSCODE, passcode);
    }

    /**
     * The fake passcode and the fake PIN switch use separate keys, so a fake passcode can stay
     * stored while getfakepin reports false.
     */
    public static String getfakepasscode(Context context) {
        return prefs(context).getString(KEY_FAKE_PASSCODE, null);
    }

    public static void savefakepasscode(Context context, String passcode) {
        putString(context, KEY_FAKE_PASSCODE, passcode);
    }

    /** Whether the fake PIN feature is switched on. */
    public static boolean getfakepin(Context context) {
        return prefs(context).getBoolean(KEY_FAKE_PIN, false);
    }

    public static void setfakepin(Context context, boolean enabled) {
        putBoolean(context, KEY_FAKE_PIN, enabled);
    }

    public static String getsecurityquestion(Context context) {
        return prefs(context).getString(KEY_SECURITY_QUESTION, null);
    }

    public static void savesecurityquestion(Context context, String question) {
        putString(context, KEY_SECURITY_QUESTION, question);
    }

    public static String getsecurityanswer(Context context) {
        return prefs(context).getString(KEY_SECURITY_ANSWER, null);
    }

    public static void savesecurityanswer(Context context, String answer) {
        putString(context, KEY_SECURITY_ANSWER, answer);
    }

    /** True once the intro slides have been finished. */
    public static boolean getAppIntro(Context context) {
        return prefs(context).getBoolean(KEY_APP_INTRO, false);
    }

    public static void setAppIntro(Context context, boolean shown) {
        putBoolean(context, KEY_APP_INTRO, shown);
    }

    public static boolean getbreakinalert(Context context) {
        return prefs(context).getBoolean(KEY_BREAK_IN_ALERT, false);
    }

    public static void setbreakinalert(Context context, boolean enabled) {
        putBoolean(context, KEY_BREAK_IN_ALERT, enabled);
    }

    /**
     * Reads 0 when nothing has been stored yet, so a fresh install counts no break-ins.
     */
    public static int getBreakIncount(Context context) {
        return prefs(context).getInt(KEY_BREAK_IN_COUNT, 0);
    }

    public static void setBreakIncount(Context context, int count) {
        putInt(context, KEY_BREAK_IN_COUNT, count);
    }

    /** The developer payload of the ad-free purchase; null while nothing is bought. */
    public static String getPayload(Context context) {
        return prefs(context).getString(KEY_PAYLOAD, null);
    }

    public static void setPayload(Context context, String payload) {
        putString(context, KEY_PAYLOAD, payload);
    }

    public static boolean isBannerIsAdmob(Context context) {
        return prefs(context).getBoolean(KEY_BANNER_ADMOB, false);
    }

    public static void setBannerAdmob(Context context, boolean admob) {
        putBoolean(context, KEY_BANNER_ADMOB, admob);
    }

    public static boolean isInterstitialIsAdmob(Context context) {
        return prefs(context).getBoolean(KEY_INTERSTITIAL_ADMOB, false);
    }

    public static void setInterstitialAdmob(Context context, boolean admob) {
        putBoolean(context, KEY_INTERSTITIAL_ADMOB, admob);
    }

    public static int getShareRateCount(Context context) {
        return prefs(context).getInt(KEY_SHARE_RATE_COUNT, 0);
    }

    public static void setShareRateCount(Context context, int count) {
        putInt(context, KEY_SHARE_RATE_COUNT, count);
    }

    public static boolean isDialerShowCaseShown(Context context) {
        return prefs(context).getBoolean(KEY_DIALER_SHOWCASE, false);
    }

    public static void setDialerShowCase(Context context, boolean shown) {
        putBoolean(context, KEY_DIALER_SHOWCASE, shown);
    }

    public static boolean isFileShowCaseShown(Context context) {
        return prefs(context).getBoolean(KEY_FILE_SHOWCASE, false);
    }

    public static void setFileShowCase(Context context, boolean shown) {
        putBoolean(context, KEY_FILE_SHOWCASE, shown);
    }

    /** Base address the ad images are loaded from; null until the remote config has been read. */
    public static String getADRes(Context context) {
        return prefs(context).getString(KEY_AD_RES, null);
    }

    public static void setADRes(Context context, String adRes) {
        putString(context, KEY_AD_RES, adRes);
    }

    /** Base address of the ad web service (ApiClientAds); null until the remote config has been read. */
    public static String getADWebService(Context context) {
        return prefs(context).getString(KEY_AD_WEB_SERVICE, null);
    }

    public static void setADWebService(Context context, String webService) {
        putString(context, KEY_AD_WEB_SERVICE, webService);
    }

    public static String getTocken(Context context) {
        return prefs(context).getString(KEY_TOCKEN, null);
    }

    public static void setTocken(Context context, String tocken) {
        putString(context, KEY_TOCKEN, tocken);
    }

    public static void sethideappicon(Context context, boolean hide) {
        putBoolean(context, KEY_HIDE_APP_ICON, hide);
    }

    /**
     * Reads false both when the switch is off and when no value has been stored under its key.
     */
    public static boolean usefingerprint(Context context) {
        return prefs(context).getBoolean(KEY_USE_FINGERPRINT, false);
    }

    /**
     * Like usefingerprint, false covers both a switch turned off and a key never stored.
     */
    public static boolean facedown(Context context) {
        return prefs(context).getBoolean(KEY_FACE_DOWN, false);
    }
}
