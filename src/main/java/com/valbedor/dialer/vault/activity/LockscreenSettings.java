/*
 * Preference fragment for the lock screen options, inflated from lockscreen_settings with the root
 * key supplied by the hosting activity, so nested screens reuse the same class. The
 * change-passcode row opens DialerActivity with both fromFirstTime and ChangePasscode set. The
 * titles and summaries of three rows are recolored white. The fingerprint switch is shown only on
 * devices with fingerprint hardware, and is disabled with a different summary when no fingerprint
 * is enrolled.
 */
package com.valbedor.dialer.vault.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.PreferenceFragmentCompat;

import com.github.ajalt.reprint.core.Reprint;

import com.valbedor.dialer.vault.R;

public class LockscreenSettings extends PreferenceFragmentCompat {

    /**
     * Tag under which the hosting activity adds the top-level instance and later looks it up.
     */
    final static String FRAGMENT_TAG = "my_lockscreen_preference_fragment";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.lockscreen_settings, rootKey);
        // The three keys must exist in the inflated screen, each with a title and a summary, since
        // they are read here without null checks.
        Preference button = findPreference("changepasscode");
        SwitchPreferenceCompat fp_pref = findPreference("usefingerprint");
        SwitchPreferenceCompat fd_pref = findPreference("facedown");
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent i = new Intent(getActivity(), DialerActivity.class);
                i.putExtra("fromFirstTime",true);
                i.putExtra("ChangePasscode",true);
                startActivity(i);
                // Returning true marks the click as handled, so no default preference action
                // follows.
                return true;
            }
        });

        // The texts from getTitle() and getSummary() are rewrapped with a white span over their full length and
        // handed back through setTitle() and setSummary(). The two switch rows below get the same treatment.
        Spannable changepasstitle = new SpannableString(button.getTitle().toString());
        changepasstitle.setSpan(new ForegroundColorSpan(Color.WHITE), 0, changepasstitle.length(), 0);
        button.setTitle(changepasstitle);

        Spannable changepass = new SpannableString(button.getSummary().toString());
        changepass.setSpan(new ForegroundColorSpan(Color.WHITE), 0, changepass.length(), 0);
        button.setSummary(changepass);



        Spannable fernabledisabletitle = new SpannableString(fp_pref.getTitle().toString());
        fernabledisabletitle.setSpan(new ForegroundColorSpan(Color.WHITE), 0, fernabledisabletitle.length(), 0);
        fp_pref.setTitle(fernabledisabletitle);

        Spannable enabledisable = new SpannableString(fp_pref.getSummary().toString());
        enabledisable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, enabledisable.length(), 0);
        fp_pref.setSummary(enabledisable);


        Spannable fdtitle = new SpannableString(fd_pref.getTitle().toString());
        fdtitle.setSpan(new ForegroundColorSpan(Color.WHITE), 0, fdtitle.length(), 0);
        fd_pref.setTitle(fdtitle);

        Spannable fd = new SpannableString(fd_pref.getSummary().toString());
        fd.setSpan(new ForegroundColorSpan(Color.WHITE), 0, fd.length(), 0);
        fd_pref.setSummary(fd);


        // Reprint is initialized before the hardware and enrollment queries below.
        Reprint.initialize(getActivity());
        // Looks up the same usefingerprint preference already held as fp_pref.
        Preference pref = findPreference("usefingerprint");
        // setVisible(false) is the default, switched to true only when a sensor is present.
        pref.setVisible(false);

        if (Reprint.isHardwarePresent()) {
            pref.setVisible(true);
            if (Reprint.hasFingerprintRegistered()) {
                // Enabled only when hardware exists and at least one fingerprint is registered.
                pref.setEnabled(true);
            } else {
                pref.setEnabled(false);
                // pref_use_fingerprint_desc1 is applied only when a sensor is present and no
                // finger is enrolled.
                pref.setSummary(R.string.pref_use_fingerprint_desc1);
            }
        } else {
            pref.setVisible(false);
        }
    }
}
