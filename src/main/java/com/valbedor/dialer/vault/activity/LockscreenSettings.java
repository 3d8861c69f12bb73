package com.valbedor.dialer.vault.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.s;

import b.d.a.b.a.c_2;

import com.valbedor.dialer.vault.R;

/**
 * Preference screen loaded from R.xml.lockscreen_settings. rootKey selects a nested screen when
 * one is opened via LockscreenSettingsActivity.onPreferenceStartScreen.
 */
public class LockscreenSettings extends s {

    /**
     * LockscreenSettingsActivity uses this tag to look up an existing instance before creating a
     * new one.
     */
    final static String FRAGMENT_TAG = "my_lockscreen_preference_fragment";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.lockscreen_settings, rootKey);
        Preference button = findPreference("changepasscode");
        SwitchPreferenceCompat fp_pref = (SwitchPreferenceCompat) findPreference("usefingerprint");
        SwitchPreferenceCompat fd_pref = (SwitchPreferenceCompat) findPreference("facedown");
        button.a(new Preference.d_2()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent i = new Intent(getActivity(), DialerActivity.class);
                i.putExtra("fromFirstTime",true);
                i.putExtra("ChangePasscode",true);
                startActivity(i);
                // Returning true marks the click as handled.
                return true;
            }
        });

        // The texts from n() and m() are rewrapped with a white span over their full length and
        // handed back through b() and a(). The two switch rows below get the same treatment.
        Spannable changepasstitle = new SpannableString(button.n().toString());
        changepasstitle.setSpan(new ForegroundColorSpan(Color.WHITE), 0, changepasstitle.length(), 0);
        button.b(changepasstitle);

        Spannable changepass = new SpannableString(button.m().toString());
        changepass.setSpan(new ForegroundColorSpan(Color.WHITE), 0, changepass.length(), 0);
        button.a(changepass);



        Spannable fernabledisabletitle = new SpannableString(fp_pref.n().toString());
        fernabledisabletitle.setSpan(new ForegroundColorSpan(Color.WHITE), 0, fernabledisabletitle.length(), 0);
        fp_pref.b(fernabledisabletitle);

        Spannable enabledisable = new SpannableString(fp_pref.m().toString());
        enabledisable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, enabledisable.length(), 0);
        fp_pref.a(enabledisable);


        Spannable fdtitle = new SpannableString(fd_pref.n().toString());
        fdtitle.setSpan(new ForegroundColorSpan(Color.WHITE), 0, fdtitle.length(), 0);
        fd_pref.b(fdtitle);

        Spannable fd = new SpannableString(fd_pref.m().toString());
        fd.setSpan(new ForegroundColorSpan(Color.WHITE), 0, fd.length(), 0);
        fd_pref.a(fd);


        c_2.a(getActivity());
        Preference pref = findPreference("usefingerprint");
        // e(false) is the default, switched to true only when c_2.b() holds.
        pref.e(false);

        if (c_2.b()) {
            pref.e(true);
            if (c_2.a()) {
                pref.d(true);
            } else {
                pref.d(false);
                // pref_use_fingerprint_desc1 is applied only when c_2.b() is true and c_2.a() is
                // false.
                pref.f(R.string.pref_use_fingerprint_desc1);
            }
        } else {
            pref.e(false);
        }
    }
}
