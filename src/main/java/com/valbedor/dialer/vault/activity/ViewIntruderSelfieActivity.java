/*
 * Shows the photos saved in the app's private intruderselfie folder as swipeable pages, starting
 * at the index passed in the launching intent and keeping a one-based "n/total" counter in the
 * toolbar. The files array and mCurrentPosition are shared by the pager listener, the delete
 * action and the title, so delete re-reads the folder and rebuilds the adapter before they are
 * used again. When no payload is stored, it loads a banner and an interstitial from one of two ad
 * networks, chosen by saved flags. If the face-down preference is on, an accelerometer listener
 * sends the user to DialerActivity when the phone is flipped screen-down; onResume registers it
 * and onStop removes it.
 */
package com.valbedor.dialer.vault.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.adapters.ImageViewAdapter;
import com.valbedor.dialer.vault.utils.Preferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.List;

public class ViewIntruderSelfieActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * One interstitial field per ad network; onCreate creates only the one it chooses, and keeps
     * it in a field so its load listener can show it.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private InterstitialAd interstitialAd ;
    private SensorManager sensorManager;
    private Sensor accelerometerSensor;
    /**
     * Set in onCreate; onResume and onStop check it so they skip the sensor manager when no
     * accelerometer was found.
     */
    private boolean accelerometerPresent;
    /**
     * Arming flag for the flip gesture: it is set while the z reading is zero or above and cleared
     * when the gesture fires, so one flip launches the dialer once.
     */
    boolean mFaceDown = false;
    /**
     * Zero-based index into files; the toolbar shows it plus one.
     */
    private int mCurrentPosition = 0;

    private File directory;
    /**
     * Directory listing taken in onCreate and again after each delete; the adapter is built from
     * the same array, so pages and counter agree.
     */
    private File[] files;

    private ViewPager mViewPager;
    private ImageViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_intruder_selfie);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        // Defaults to the first photo when the caller passes no position.
        mCurrentPosition = getIntent().getIntExtra("CurrentPosition",0);
        directory = new File(getFilesDir().getAbsolutePath()+ File.separator+"DialerVault"+File.separator+"intruderselfie");
        files = directory.listFiles();

        // For example, position 2 with 5 files gives the title "3/5".
        getSupportActionBar().setTitle((mCurrentPosition+1)+"/"+files.length);

        mViewPager = findViewById(R.id.pager);
        adapter = new ImageViewAdapter(ViewIntruderSelfieActivity.this,files);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(mCurrentPosition);

        /** Ads **/
        final AdView mAdView = findViewById(R.id.adView);
        final LinearLayout container = findViewById(R.id.banner_container);
        // Ads run only when no payload is stored; otherwise both banner containers are hidden
        // below.
        if (Preferences.getPayload(getApplicationContext()) == null){
            // The flag is flipped on every pass, so successive openings of the screen alternate
            // between the AdMob and Facebook banners.
            if (Preferences.isBannerIsAdmob(getApplicationContext()) != true){
                /** Banner Admob **/
                Preferences.setBannerAdmob(getApplicationContext(),true);
                MobileAds.initialize(getApplicationContext(), getString(R.string.app_id_admob));
                AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device_id_admob)).build();
                mAdView.loadAd(bannerRequest);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The AdMob banner is made visible only once an ad has actually loaded.
                        mAdView.setVisibility(View.VISIBLE);
                    }
                });
            }else {
                /** Banner Facebook **/
                AdSettings.addTestDevice(getString(R.string.test_device_id_fb));
                Preferences.setBannerAdmob(getApplicationContext(),false);
                com.facebook.ads.AdView adview = new com.facebook.ads.AdView(this, getString(R.string.banner_facebook), AdSize.BANNER_HEIGHT_50);
                container.addView(adview);
                adview.loadAd();
            }

            // Unlike the banner, this branch reads the interstitial flag without changing it, so
            // the same network is used each time.
            if (!Preferences.isInterstitialIsAdmob(getApplicationContext())){
                /** Interstitial Admob **/
                mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_admob));
                AdRequest interRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device_id_admob)).build();
                mInterstitialAd.loadAd(interRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The interstitial is shown as soon as it loads, with no further trigger.
                        mInterstitialAd.show();
                    }
                });
            }else {
                /** Interstitial Facebook **/
                AdSettings.addTestDevice(getString(R.string.test_device_id_fb));
                interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_facebook));
                interstitialAd.loadAd();
                interstitialAd.setAdListener(new AbstractAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        super.onAdLoaded(ad);
                        interstitialAd.show();
                    }
                });
            }

        }else {
            mAdView.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
        }

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            // Only the first accelerometer in the list is used.
            if (sensors.size() > 0) {
                accelerometerPresent = true;
                accelerometerSensor = sensors.get(0);
            } else {
                accelerometerPresent = false;
            }
        }



        /** ViewPager Listener **/
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Here position is the leftmost page on screen, so during a swipe forward the
                // counter keeps the old number until the new page settles; the title is updated on
                // every scroll callback rather than on selection.
                mCurrentPosition = position;
                toolbar.setTitle((mCurrentPosition+1)+"/"+files.length);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_intruder_selfie, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_delete){
            // The file is removed first and the folder is re-listed afterwards, so the new array
            // no longer contains it.
            files[mCurrentPosition].delete();
            directory = new File(getFilesDir().getAbsolutePath()+ File.separator+"DialerVault"+File.separator+"intruderselfie");
            files = directory.listFiles();
            if (files.length > 0){
                // Deleting the last photo leaves the position past the end
                if (mCurrentPosition >= files.length) {
                    mCurrentPosition = files.length - 1;
                }
                toolbar.setTitle((mCurrentPosition+1)+"/"+files.length);
                // Old page views are cleared and a fresh adapter is built over the new array, then
                // the pager returns to the adjusted index; for example, deleting photo 5 of 5
                // leaves 4 files and shows "4/4".
                mViewPager.removeAllViews();
                adapter = new ImageViewAdapter(ViewIntruderSelfieActivity.this,files);
                mViewPager.setAdapter(adapter);
                mViewPager.setCurrentItem(mCurrentPosition);
            }else {
                // No photos are left, so the viewer closes.
                finish();
            }

            return true;
        }else if (id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration mirrors the check in onStop: the listener is attached only when the
        // face-down preference is on and an accelerometer exists.
        if (Preferences.facedown(getApplicationContext())){
            if (accelerometerPresent) {
                sensorManager.registerListener(accelerometerListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Preferences.facedown(getApplicationContext())){
            if (accelerometerPresent) {
                sensorManager.unregisterListener(accelerometerListener);
            }
        }
    }

    private SensorEventListener accelerometerListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // values[2] is acceleration along the axis through the screen, about +9.8 m/s² when
            // lying face up and about -9.8 when face down.
            float zValue = sensorEvent.values[2];
            // The gesture takes two steps: a reading of 0 or more arms it, then a later reading of
            // -8 or less fires it. For example, 9.6 followed by -9.1 triggers, while a phone
            // already face down when the screen opens must be turned up first.
            if (zValue >= 0) {
                mFaceDown = true;
            } else if(zValue <= -8){
                // The preference is checked again at event time, not only when the listener was
                // registered.
                if (Preferences.facedown(getApplicationContext())){
                    if (mFaceDown) {
                        mFaceDown = false;
                        Intent intent = new Intent(getApplicationContext(), DialerActivity.class);
                        intent.putExtra("fromFirstTime",true);
                        // NEW_TASK with CLEAR_TASK replaces the whole task with DialerActivity, so
                        // Back cannot return to the photos; finish() then ends this screen too.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
