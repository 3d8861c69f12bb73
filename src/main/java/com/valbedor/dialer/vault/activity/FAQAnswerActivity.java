/*
 * Shows one FAQ question and its answer, chosen by an index passed in the launching intent, under
 * a toolbar whose back arrow closes the screen. When no payload is stored, a banner ad is shown,
 * and the network alternates between AdMob and Facebook on each run through the banner block. If
 * the face-down preference is on, an accelerometer listener is registered while the screen is
 * resumed. Turning the phone from face up to face down then clears the task and opens the dialer.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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

public class FAQAnswerActivity extends AppCompatActivity {

    /**
     * Parallel arrays of string resource ids: index i of faqs is the question whose answer is
     * index i of faq_answers, so both must keep the same order and length.
     */
    private int[] faqs = {R.string.faq1,R.string.faq2,R.string.faq3,R.string.faq4};
    private int[] faq_answers = {R.string.faq1_answer,R.string.faq2_answer,R.string.faq3_answer,R.string.faq4_answer};
    /**
     * Index into both arrays, taken from the "FaqPos" extra; it must be 0 to 3 or the lookups in
     * onCreate throw.
     */
    private int position=0;

    private boolean accelerometerPresent;
    private SensorManager sensorManager;
    private Sensor accelerometerSensor;
    /**
     * Armed by any reading with z at or above zero; only an armed listener reacts to the face-down
     * reading, and reacting disarms it again.
     */
    private boolean mFaceDown = false;

    public static final String A2 = "e563116";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqanswer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(R.string.activity_faq);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        final AdView mAdView = findViewById(R.id.adView);
        final LinearLayout adContainer = findViewById(R.id.banner_container);

        // A stored payload hides both ad containers; only a null payload leads to loading an ad.
        if(Preferences.getPayload(getApplicationContext()) == null){
            // The stored flag records the network used last and is flipped here, so the next run
            // of this block takes the other one. For example, false loads AdMob and stores true,
            // and the next visit loads the Facebook banner and stores false.
            if (!Preferences.isBannerIsAdmob(getApplicationContext())) {
                MobileAds.initialize(getApplicationContext(), getString(R.string.app_id_admob));
                Preferences.setBannerAdmob(getApplicationContext(), true);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device_id_admob)).build();
                mAdView.loadAd(adRequest);
                // The AdMob view stays hidden until an ad actually arrives, so a failed load
                // leaves no empty space.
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
                // The Facebook banner is created in code and added to the container, unlike the
                // AdMob view, which comes from the layout.
                adView = new com.facebook.ads.AdView(this, getString(R.string.banner_facebook), AdSize.BANNER_HEIGHT_50);
                adContainer.addView(adView);
                adView.loadAd();
            }
        }else{
            mAdView.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
        }

        // Without the extra, position stays 0 and the first question is shown.
        if (getIntent().hasExtra("FaqPos")) {
            position = getIntent().getIntExtra("FaqPos", 0);
        }

        // Get an instance of the SensorManager
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        if (sensorManager != null) {
            // Faces down measure
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            // The first accelerometer in the list is used; an empty list marks the sensor absent,
            // so onResume never registers the listener.
            if (sensors.size() > 0) {
                accelerometerPresent = true;
                accelerometerSensor = sensors.get(0);
            } else {
                accelerometerPresent = false;
            }
        }

        TextView txt_faq = findViewById(R.id.txt_faq);
        TextView txt_faq_answer = findViewById(R.id.txt_faq_answer);

        txt_faq.setText(faqs[position]);
        txt_faq_answer.setText(faq_answers[position]);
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
            // values[2] is acceleration along the axis out of the screen: about +9.8 lying face up
            // and about -9.8 face down. Readings between -8 and 0, such as a tilted phone, change
            // nothing.
            float z = event.values[2];

            if (z >= 0) {
                mFaceDown = true;
            } else if (z <= -8 && Preferences.facedown(getApplicationContext()) && mFaceDown) {
                // Device was turned face down after facing up: go back to the dialer
                mFaceDown = false;
                Intent intents = new Intent(getApplicationContext(), DialerActivity.class);
                intents.putExtra("fromFirstTime", true);
                // NEW_TASK together with CLEAR_TASK drops every activity in the task, so Back from
                // the dialer cannot return to this screen.
                intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intents);
                finish();
            }
        }
    };

    @Override
    protected void onResume() {
            super.onResume();
        // The listener is added only when the preference is on and an accelerometer was found in
        // onCreate.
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
        // Removal uses the same checks as registration in onResume.
        if (Preferences.facedown(getApplicationContext())) {
            if (accelerometerPresent) {
                sensorManager.unregisterListener(accelerometerListener);
            }
        }
    }

}
