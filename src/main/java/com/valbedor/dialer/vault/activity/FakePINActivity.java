/*
 * Settings screen for the fake PIN feature. A switch, and a click on the row holding it, store the
 * on/off state in Preferences and show or hide two buttons. One button opens the dialer to set or
 * change the fake PIN, and the other opens the main screen in fake-passcode mode. The screen
 * shares the same alternating banner-ad block, face-down accelerometer exit and toolbar back
 * handling used by the FAQ screen.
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.utils.Preferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

public class FakePINActivity extends AppCompatActivity {

    /**
     * Both buttons are visible only while the fake PIN is enabled; every path that changes the
     * switch also updates their visibility.
     */
    private RelativeLayout btn_set_fakepin, btn_view_fakepin_data;
    private TextView txt_fakepin;
    private SwitchCompat switch_fakepin;
    private boolean accelerometerPresent;
    private SensorManager sensorManager;
    private Sensor accelerometerSensor;
    /**
     * Armed by a reading of z at or above zero; only an armed listener reacts to a face-down
     * reading, and reacting disarms it.
     */
    private boolean mFaceDown=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_pin);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(R.string.activity_fakepin);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        final AdView mAdView = findViewById(R.id.adView);
        final LinearLayout adContainer = findViewById(R.id.banner_container);

        // A null payload is the only case that loads an ad; otherwise both containers are hidden.
        if (Preferences.getPayload(getApplicationContext()) == null) {
            // Flips the stored network flag on every run, so consecutive visits alternate: false
            // loads AdMob and saves true, and true loads the Facebook banner and saves false.
            if (!Preferences.isBannerIsAdmob(getApplicationContext())) {
                MobileAds.initialize(getApplicationContext(), getString(R.string.app_id_admob));
                Preferences.setBannerAdmob(getApplicationContext(), true);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device_id_admob)).build();
                mAdView.loadAd(adRequest);
                // The AdMob view becomes visible only after an ad has loaded.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        mAdView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                AdSettings.addTestDevice(getString(R.string.test_device_id_fb));
                Preferences.setBannerAdmob(getApplicationContext(), false);
                com.facebook.ads.AdView adView;
                adView = new com.facebook.ads.AdView(this, getString(R.string.banner_facebook), AdSize.BANNER_HEIGHT_50);
                adContainer.addView(adView);
                adView.loadAd();
            }
        } else {
            mAdView.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
        }

        RelativeLayout layout_switch = findViewById(R.id.btn_fakepin_switch);
        btn_set_fakepin = findViewById(R.id.btn_set_fakepin);
        btn_view_fakepin_data = findViewById(R.id.btn_view_fakepin_data);
        switch_fakepin = findViewById(R.id.switch_fakepin);
        txt_fakepin = findViewById(R.id.txt_fakepin);
        final TextView txt_set_fakepin = findViewById(R.id.txt_set_fakepin);
        // Get an instance of the SensorManager
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        if (sensorManager != null) {
            // Faces down measure
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            // The first listed accelerometer is used; with none, the listener is never registered.
            if (sensors.size() > 0) {
                accelerometerPresent = true;
                accelerometerSensor = sensors.get(0);
            } else {
                accelerometerPresent = false;
            }
        }

        // Restores the switch, status text and button visibility from the stored flag. This runs
        // before the change listener is attached, so setChecked here does not write the preference
        // back.
        if (Preferences.getfakepin(getApplicationContext())) {
            switch_fakepin.setChecked(true);
            txt_fakepin.setText("Enabled");
            btn_set_fakepin.setVisibility(View.VISIBLE);
            btn_view_fakepin_data.setVisibility(View.VISIBLE);
        } else {
            switch_fakepin.setChecked(false);
            txt_fakepin.setText("Disabled");
            btn_set_fakepin.setVisibility(View.GONE);
            btn_view_fakepin_data.setVisibility(View.GONE);
        }

        // The label reads "Change Fake PIN" once a fake passcode is stored, and "Set Fake PIN"
        // while it is null. It is only chosen here in onCreate.
        if (Preferences.getfakepasscode(getApplicationContext()) != null) {
            txt_set_fakepin.setText("Change Fake PIN");
        } else {
            txt_set_fakepin.setText("Set Fake PIN");
        }

        // Each toggle writes the new state straight to Preferences, so the enabled flag takes
        // effect without a separate save step.
        switch_fakepin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txt_fakepin.setText("Enabled");
                    btn_set_fakepin.setVisibility(View.VISIBLE);
                    btn_view_fakepin_data.setVisibility(View.VISIBLE);
                    Preferences.setfakepin(getApplicationContext(), true);
                } else {
                    txt_fakepin.setText("Disabled");
                    btn_set_fakepin.setVisibility(View.GONE);
                    btn_view_fakepin_data.setVisibility(View.GONE);
                    Preferences.setfakepin(getApplicationContext(), false);
                }
            }
        });

        // A tap anywhere on the row inverts the switch. Because setChecked on a changed state also
        // fires the listener above, the text, visibility and preference are set twice to the same
        // values.
        layout_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch_fakepin.isChecked()) {
                    switch_fakepin.setChecked(false);
                    txt_fakepin.setText("Disabled");
                    btn_set_fakepin.setVisibility(View.GONE);
                    btn_view_fakepin_data.setVisibility(View.GONE);
                    Preferences.setfakepin(getApplicationContext(), false);
                } else {
                    switch_fakepin.setChecked(true);
                    txt_fakepin.setText("Enabled");
                    btn_set_fakepin.setVisibility(View.VISIBLE);
                    btn_view_fakepin_data.setVisibility(View.VISIBLE);
                    Preferences.setfakepin(getApplicationContext(), true);
                }
            }
        });

        btn_set_fakepin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the dialer's passcode entry flow; the three boolean extras tell
                // DialerActivity to change a passcode, treat it as the fake PIN and take its
                // first-time path.
                Intent intents_settings = new Intent(getApplicationContext(), DialerActivity.class);
                intents_settings.putExtra("ChangePasscode", true);
                intents_settings.putExtra("FakePin", true);
                intents_settings.putExtra("fromFirstTime", true);
                startActivity(intents_settings);
            }
        });

        btn_view_fakepin_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity with the FakePasscode extra set, for viewing the data kept
                // under the fake PIN.
                Intent intents_msg = new Intent(getApplicationContext(), MainActivity.class);
                intents_msg.putExtra("FakePasscode", true);
                startActivity(intents_msg);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private final SensorEventListener accelerometerListener = new SensorEventListener() {

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // Do nothing.
        }

        public void onSensorChanged(SensorEvent event) {
            // z is acceleration along the axis out of the screen, about +9.8 face up and about
            // -9.8 face down. A reading of 9.8 arms the listener, a later -9.5 passes the -8 bound
            // and leaves for the dialer, and readings from -8 to 0 do nothing.
            float z = event.values[2];

            if (z >= 0) {
                mFaceDown = true;
            } else if (z <= -8 && Preferences.facedown(getApplicationContext()) && mFaceDown) {
                // Device was turned face down after facing up: go back to the dialer
                mFaceDown = false;
                Intent intents = new Intent(getApplicationContext(), DialerActivity.class);
                intents.putExtra("fromFirstTime", true);
                // Clearing the task removes this screen, so Back from the dialer does not return
                // to the fake PIN settings.
                intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intents);
                finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens only with the face-down preference on and an accelerometer found.
        if (Preferences.facedown(getApplicationContext())){
            if (accelerometerPresent) {
                sensorManager.registerListener(accelerometerListener, accelerometerSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters under the same two conditions used for registration in onResume.
        if (Preferences.facedown(getApplicationContext())) {
            if (accelerometerPresent) {
                sensorManager.unregisterListener(accelerometerListener);
            }
        }
    }
}
