/*
 * Front dialer screen of the app. At startup it routes the user to the intro, to security-question
 * setup or to the splash screen, and when fingerprint use is enabled a successful scan opens
 * MainActivity with the real vault. A bottom bar swaps five fragments into content_frame. onClick
 * repaints every icon and label so one tab shows the selected drawable and #0079FF text, then
 * records currentTab, so tapping the tab already shown does nothing. ChangePasscode and FakePin
 * come from the launching intent and are exposed through getters. ChangePasscode, or having no
 * stored passcode, disables the tabs, and ChangePasscode also changes what back does.
 */
package com.valbedor.dialer.vault.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.ajalt.reprint.core.AuthenticationFailureReason;
import com.github.ajalt.reprint.core.AuthenticationListener;
import com.github.ajalt.reprint.core.Reprint;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.fragments.FragmentCallLogNew;
import com.valbedor.dialer.vault.fragments.FragmentContact;
import com.valbedor.dialer.vault.fragments.FragmentDialer;
import com.valbedor.dialer.vault.fragments.FragmentFavourite;
import com.valbedor.dialer.vault.fragments.FragmentMore;
import com.valbedor.dialer.vault.intro.IntroActivity;
import com.valbedor.dialer.vault.utils.Preferences;

/**
 * Hosts five bottom tabs. currentTab records the tab on screen: 1 keypad, 2 contacts, 3 recents, 4
 * favourites, 0 more. It starts at 1 because onCreate loads FragmentDialer.
 */
public class DialerActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView txt_fav, txt_pad, txt_rec, txt_con, txt_voice;
    private ImageView fav, pad, rec, con, voice;
    private View view_setting;
    private RelativeLayout main_footer;
    private int currentTab = 1;
    /**
     * Taken from the intent's "ChangePasscode" extra. It disables the tabs, suppresses the splash
     * screen and makes back finish this activity.
     */
    private boolean ChangePasscode = false;
    /**
     * Taken from the intent's "FakePin" extra and otherwise only returned by getFakePin.
     */
    private boolean FakePin = false;
    /**
     * Read once in onCreate and reused by onResume to decide whether to start fingerprint
     * authentication.
     */
    private boolean UseFingerpring = false;

    /**
     * Returns the flag read from the launching intent in onCreate; false when that extra was
     * absent.
     */
    public boolean getChangePasscode() {
        return ChangePasscode;
    }

    public boolean getFakePin() {
        return FakePin;
    }

    /**
     * Normally back launches the home screen instead of finishing, so this activity stays in its
     * task. In change-passcode mode it finishes and returns to whatever started it.
     */
    @Override
    public void onBackPressed() {
        if (!ChangePasscode) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Each case is skipped when its tab is already current, which avoids rebuilding the
        // fragment that is already showing.
        switch (view.getId()) {
            case R.id.fav_main:
                if (currentTab != 4) {
                    rec.setImageResource(R.drawable.recent);
                    fav.setImageResource(R.drawable.favorites_selected);
                    con.setImageResource(R.drawable.contacts);
                    pad.setImageResource(R.drawable.kypad);
                    voice.setImageResource(R.drawable.more_apps);
                    txt_fav.setTextColor(Color.parseColor("#0079FF"));
                    txt_rec.setTextColor(Color.parseColor("#929292"));
                    txt_con.setTextColor(Color.parseColor("#929292"));
                    txt_pad.setTextColor(Color.parseColor("#929292"));
                    txt_voice.setTextColor(Color.parseColor("#929292"));
                    // The keypad case does not set this background, so after a switch to the
                    // keypad it keeps the colour set here.
                    main_footer.setBackgroundColor(Color.parseColor("#F9F9F9"));
                    // view_setting is visible on every tab except the keypad.
                    view_setting.setVisibility(View.VISIBLE);
                    // replace removes whatever fragment content_frame held, so only one tab's
                    // fragment exists at a time.
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frame, new FragmentFavourite())
                            .commit();
                    // currentTab is updated after the commit so the guard above stops a second tap
                    // on the same tab.
                    currentTab = 4;
                }
                break;
            case R.id.pad_main:
                if (currentTab != 1) {
                    pad.setImageResource(R.drawable.kypad_selected);
                    con.setImageResource(R.drawable.contacts);
                    rec.setImageResource(R.drawable.recent);
                    fav.setImageResource(R.drawable.favorites);
                    voice.setImageResource(R.drawable.more_apps);
                    txt_fav.setTextColor(Color.parseColor("#929292"));
                    txt_rec.setTextColor(Color.parseColor("#929292"));
                    txt_con.setTextColor(Color.parseColor("#929292"));
                    txt_pad.setTextColor(Color.parseColor("#0079FF"));
                    txt_voice.setTextColor(Color.parseColor("#929292"));
                    view_setting.setVisibility(View.GONE);
                    getFragmentManager()
                            .beginTransaction()
                            .replace(
                                    R.id.content_frame,
                                    new FragmentDialer()
                            )
                            .commit();
                    currentTab = 1;
                }
                break;
            case R.id.rec_main:
                if (currentTab != 3) {
                    rec.setImageResource(R.drawable.recent_selected);
                    fav.setImageResource(R.drawable.favorites);
                    con.setImageResource(R.drawable.contacts);
                    pad.setImageResource(R.drawable.kypad);
                    voice.setImageResource(R.drawable.more_apps);
                    txt_fav.setTextColor(Color.parseColor("#929292"));
                    txt_rec.setTextColor(Color.parseColor("#0079FF"));
                    txt_con.setTextColor(Color.parseColor("#929292"));
                    txt_pad.setTextColor(Color.parseColor("#929292"));
                    txt_voice.setTextColor(Color.parseColor("#929292"));
                    main_footer.setBackgroundColor(Color.parseColor("#F9F9F9"));
                    view_setting.setVisibility(View.VISIBLE);
                    getFragmentManager()
                            .beginTransaction()
                            .replace(
                                    R.id.content_frame,
                                    new FragmentCallLogNew()
                            )
                            .commit();
                    currentTab = 3;
                }
                break;
            case R.id.con_main:
                if (currentTab != 2) {

                    con.setImageResource(R.drawable.contacts_selected);
                    rec.setImageResource(R.drawable.recent);
                    fav.setImageResource(R.drawable.favorites);
                    pad.setImageResource(R.drawable.kypad);
                    voice.setImageResource(R.drawable.more_apps);
                    txt_fav.setTextColor(Color.parseColor("#929292"));
                    txt_rec.setTextColor(Color.parseColor("#929292"));
                    txt_con.setTextColor(Color.parseColor("#0079FF"));
                    txt_pad.setTextColor(Color.parseColor("#929292"));
                    txt_voice.setTextColor(Color.parseColor("#929292"));
                    main_footer.setBackgroundColor(Color.parseColor("#F9F9F9"));
                    view_setting.setVisibility(View.VISIBLE);
                    getFragmentManager()
                            .beginTransaction()
                            .replace(
                                    R.id.content_frame,
                                    new FragmentContact()
                            )
                            .commit();
                    currentTab = 2;
                }
                break;
            case R.id.voice_main:
                if (currentTab != 0) {
                    rec.setImageResource(R.drawable.recent);
                    fav.setImageResource(R.drawable.favorites);
                    con.setImageResource(R.drawable.contacts);
                    pad.setImageResource(R.drawable.kypad);
                    voice.setImageResource(R.drawable.more_apps_selected);
                    txt_fav.setTextColor(Color.parseColor("#929292"));
                    txt_rec.setTextColor(Color.parseColor("#929292"));
                    txt_con.setTextColor(Color.parseColor("#929292"));
                    txt_pad.setTextColor(Color.parseColor("#929292"));
                    txt_voice.setTextColor(Color.parseColor("#0079FF"));
                    main_footer.setBackgroundColor(Color.parseColor("#F9F9F9"));
                    view_setting.setVisibility(View.VISIBLE);
                    getFragmentManager()
                            .beginTransaction()
                            .replace(
                                    R.id.content_frame,
                                    new FragmentMore()
                            )
                            .commit();
                    currentTab = 0;
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, which is why this runs
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_dialer);
        UseFingerpring = Preferences.usefingerprint(this);
        String passcode = Preferences.getpasscode(this);
        // Each flag keeps its false default unless the launching intent carries the matching
        // extra.
        if (getIntent().hasExtra("ChangePasscode")) {
            ChangePasscode = getIntent().getBooleanExtra("ChangePasscode", false);
        }
        if (getIntent().hasExtra("FakePin")) {
            FakePin = getIntent().getBooleanExtra("FakePin", false);
        }
        // Routing order: an unfinished intro goes to IntroActivity; otherwise a missing security
        // question goes to SecurityQuestionActivity; otherwise SplashActivity is shown on top.
        // finish() does not return from onCreate, so the views below are still set up.
        if (!Preferences.getAppIntro(getApplicationContext())) {
            Intent in = new Intent(getApplicationContext(), IntroActivity.class);
            startActivity(in);
            finish();
        } else {
            if (Preferences.getsecurityquestion(getApplicationContext()) == null) {
                Intent in = new Intent(getApplicationContext(), SecurityQuestionActivity.class);
                startActivity(in);
                finish();
            } else {
                // Skipped when the flip gesture in ContactVaultActivity sent fromFirstTime, and
                // during a passcode change.
                if (!getIntent().getBooleanExtra("fromFirstTime", false) && !ChangePasscode)
                    startActivity(new Intent(getApplicationContext(), SplashActivity.class));
            }
        }
        // A successful fingerprint opens MainActivity with FakePasscode false, which is the real
        // vault. A failure does nothing, leaving the user on the dialer.
        if (UseFingerpring) {
            Reprint.initialize(this);
            Reprint.authenticate(new AuthenticationListener() {
                @Override
                public void onSuccess(int moduleTag) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("FakePasscode", false);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode) {
                }
            });
        }
        main_footer = findViewById(R.id.main_footer);
        view_setting = findViewById(R.id.view_setting);
        RelativeLayout fav_main = findViewById(R.id.fav_main);
        RelativeLayout rec_main = findViewById(R.id.rec_main);
        RelativeLayout con_main = findViewById(R.id.con_main);
        RelativeLayout pad_main = findViewById(R.id.pad_main);
        RelativeLayout voice_main = findViewById(R.id.voice_main);

        fav_main.setOnClickListener(this);
        rec_main.setOnClickListener(this);
        con_main.setOnClickListener(this);
        pad_main.setOnClickListener(this);
        voice_main.setOnClickListener(this);

        // Runs after the listeners are attached, because setOnClickListener makes a view clickable
        // again and would undo an earlier setClickable(false).
        if (passcode == null || ChangePasscode) {
            fav_main.setClickable(false);
            rec_main.setClickable(false);
            con_main.setClickable(false);
            pad_main.setClickable(false);
            voice_main.setClickable(false);
        }

        fav = findViewById(R.id.fav);
        rec = findViewById(R.id.rec);
        con = findViewById(R.id.con);
        pad = findViewById(R.id.pad);
        voice = findViewById(R.id.voice);

        txt_fav = findViewById(R.id.txt_fav);
        txt_rec = findViewById(R.id.txt_rec);
        txt_con = findViewById(R.id.txt_con);
        txt_pad = findViewById(R.id.txt_pad);
        txt_voice = findViewById(R.id.txt_voice);

        // This starting look matches currentTab 1 and the FragmentDialer committed below.
        pad.setImageResource(R.drawable.kypad_selected);
        con.setImageResource(R.drawable.contacts);
        rec.setImageResource(R.drawable.recent);
        fav.setImageResource(R.drawable.favorites);
        voice.setImageResource(R.drawable.more_apps);
        txt_fav.setTextColor(Color.parseColor("#929292"));
        txt_rec.setTextColor(Color.parseColor("#929292"));
        txt_con.setTextColor(Color.parseColor("#929292"));
        txt_pad.setTextColor(Color.parseColor("#0079FF"));
        txt_voice.setTextColor(Color.parseColor("#929292"));
        view_setting.setVisibility(View.GONE);

        // Initial fragment, matching currentTab = 1. A tap on the keypad tab is therefore ignored
        // until another tab has been opened.
        getFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.content_frame,
                        new FragmentDialer()
                )
                .commit();

    }


    /**
     * Starts fingerprint authentication again each time the activity returns to the foreground. On
     * first launch it runs right after the call in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (UseFingerpring) {
            Reprint.initialize(this);
            Reprint.authenticate(new AuthenticationListener() {
                @Override
                public void onSuccess(int moduleTag) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("FakePasscode", false);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode) {
                }
            });
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
