/*
 * Hosts the LockscreenSettings fragment in content_frame below a toolbar with an up arrow. Unless
 * Preferences holds a payload, it shows the same alternating AdMob or Facebook banner as
 * IntruderSelfieActivity. When a nested preference screen is opened, it answers the fragment's
 * callback by pushing a new LockscreenSettings rooted at that screen onto the back stack. While
 * face-down is enabled, an accelerometer listener registered in onResume and removed in onStop
 * sends the user back to DialerActivity when the phone is flipped over.
 */
package com.valbedor.dialer.vault.activity;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceFragmentCompat;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.utils.Preferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

public class LockscreenSettingsActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    private SensorManager sensorManager;
    private boolean accelerometerPresent;
    private Sensor accelerometerSensor;
    /**
     * Set by a non-negative z reading and cleared on trigger, so a flip is only recognized after
     * the phone has been seen screen side up or level.
     */
    private boolean mFaceDown = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lockscreen_settings);


        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(R.string.activity_lockscreen_settings);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        final AdView mAdView = findViewById(R.id.adView);
        final LinearLayout adContainer = findViewById(R.id.banner_container);
        if(Preferences.getPayload(getApplicationContext()) == null)
        {
            // Reads and flips the banner flag kept in Preferences, so this activity and
            // IntruderSelfieActivity together alternate the ad network on each creation.
            if(!Preferences.isBannerIsAdmob(getApplicationContext())) {
                Preferences.setBannerAdmob(getApplicationContext(),true);
                MobileAds.initialize(getApplicationContext(), getString(R.string.app_id_admob));
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device_id_admob)).build();
                mAdView.loadAd(adRequest);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Stays hidden until AdMob reports a loaded ad.
                        mAdView.setVisibility(View.VISIBLE);
                    }
                });
            }else
            {
                AdSettings.addTestDevice(getString(R.string.test_device_id_fb));
                Preferences.setBannerAdmob(getApplicationContext(),false);
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(LockscreenSettingsActivity.this, getString(R.string.banner_facebook), AdSize.BANNER_HEIGHT_50);
                adContainer.addView(adView);
                adView.loadAd();
            }
        }else {
            mAdView.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
        }

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {

            List<Sensor> sensors = sensorManager
                    .getSensorList(Sensor.TYPE_ACCELEROMETER);
            // Picks the first accelerometer; accelerometerPresent stays false when there is none
            // or no sensor service, which keeps onResume from registering.
            if (sensors.size() > 0) {
                accelerometerPresent = true;
                accelerometerSensor = sensors.get(0);
            } else {
                accelerometerPresent = false;
            }
        }

        // After recreation the fragment manager restores the existing fragment, so one is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentByTag(LockscreenSettings.FRAGMENT_TAG);
            // Reuses an instance already registered under FRAGMENT_TAG rather than creating a
            // duplicate.
            if (fragment == null) {
                fragment = new LockscreenSettings();
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment,
                    LockscreenSettings.FRAGMENT_TAG);
            fragmentTransaction.commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Returning true keeps the up press from reaching the superclass handling.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        // Called by the fragment when the user opens a nested PreferenceScreen. The new fragment
        // gets ARG_PREFERENCE_ROOT set to that screen's key, which arrives as rootKey in
        // onCreatePreferences, so only that subtree is inflated.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        Fragment fragment = new LockscreenSettings();
        Bundle bundle = new Bundle();
        bundle.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT,
                pref.getKey());
        fragment.setArguments(bundle);
        // The same pref.getKey() value serves as root argument, as tag and as the value passed to addToBackStack().
        fragmentTransaction.replace(R.id.content_frame, fragment, pref.getKey());
        // Adding to the back stack lets the back button return to the parent screen instead of
        // closing the activity.
        fragmentTransaction.addToBackStack(pref.getKey());
        fragmentTransaction.commit();
        // True tells the calling fragment that the navigation was handled.
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        if(Preferences.facedown(getApplicationContext())) {
            if (accelerometerPresent) {
                // The listener is added only if face-down is on at resume time, so switching it on
                // in the fragment takes effect after the next resume.
                sensorManager.registerListener(accelerometerListener,
                        accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);

            }
        }
    }

    /**
     * Same logic as in IntruderSelfieActivity: a z of at least 0 arms the flag. A later z of -8.0
     * or below, while face-down is enabled, disarms it, launches DialerActivity with fromFirstTime
     * in a new cleared task and finishes this activity. For example, 9.5 then -9.6 triggers once;
     * a further -9.6 does nothing until z is again at or above 0.
     */
    private SensorEventListener accelerometerListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            float z = event.values[2];
            if (z >= 0) {
                mFaceDown = true;
            }else if (z <= -8.0f && Preferences.facedown(getApplicationContext()) && mFaceDown) {
                mFaceDown = false;
                Intent i = new Intent(getApplicationContext(), DialerActivity.class);
                i.putExtra("fromFirstTime",true);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters whatever face-down is at stop time: it may have been switched off here
        // after onResume registered the listener.
        if (accelerometerPresent) {
            sensorManager.unregisterListener(accelerometerListener);
        }
    }
}
