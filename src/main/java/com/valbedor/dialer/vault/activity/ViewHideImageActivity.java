/*
 * Shows the hidden photos in a ViewPager backed by a single File array, which the adapter and the
 * "n/total" title both index. Swiping updates mCurrentPosition and the title. When the face-down
 * preference is on and an accelerometer exists, a listener is registered in onResume and removed
 * in onStop. Flipping the phone face down then replaces the task with DialerActivity.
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
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.adapters.ImageViewAdapter;
import com.valbedor.dialer.vault.utils.Preferences;

import java.io.File;
import java.util.List;

/**
 * Full-screen pager over the hidden photos ("images", or "fakeimages" with the fake passcode),
 * opened at "CurrentPosition" of DialerVaultActivity's grid, which lists the same folder.
 */
public class ViewHideImageActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private SensorManager sensorManager;
    private Sensor accelerometerSensor;
    private boolean accelerometerPresent;
    /**
     * Starts false, so the phone must be seen face up at least once before a face-down reading can
     * trigger.
     */
    private boolean mFaceDown = false;
    private int mCurrentPosition = 0;
    private boolean FakePasscode = false;
    /**
     * The folder listing is read once in onCreate; the pager and the title count both use this
     * same array.
     */
    private File[] files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_hide_image);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        // Without the extra, the pager opens at the first photo.
        mCurrentPosition = getIntent().getIntExtra("CurrentPosition", 0);
        if (getIntent().hasExtra("FakePasscode"))
            FakePasscode = getIntent().getBooleanExtra("FakePasscode", false);
        File directory = new File(getFilesDir().getAbsolutePath() + File.separator + "DialerVault" + File.separator + (FakePasscode ? "fakeimages" : "images"));
        files = directory.listFiles();

        // The title is 1-based: position 0 of 5 photos shows "1/5".
        getSupportActionBar().setTitle((mCurrentPosition + 1) + "/" + files.length);

        ViewPager mViewPager = findViewById(R.id.pager_hide_image);
        mViewPager.setAdapter(new ImageViewAdapter(ViewHideImageActivity.this, files));
        mViewPager.setCurrentItem(mCurrentPosition);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                // Swiping to index 2 of 5 photos sets the title to "3/5".
                toolbar.setTitle((mCurrentPosition + 1) + "/" + files.length);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // If no sensor service or no accelerometer is found, accelerometerPresent stays false, and
        // onResume and onStop skip the listener.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (sensors.size() > 0) {
                accelerometerPresent = true;
                // When several accelerometers are reported, only the first is used.
                accelerometerSensor = sensors.get(0);
            } else {
                accelerometerPresent = false;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow finishes this screen and returns to whatever is below it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration needs both the preference and a sensor; onStop checks the same two
        // conditions before unregistering.
        if (Preferences.facedown(getApplicationContext())) {
            if (accelerometerPresent) {
                sensorManager.registerListener(accelerometerListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Preferences.facedown(getApplicationContext())) {
            if (accelerometerPresent) {
                sensorManager.unregisterListener(accelerometerListener);
            }
        }
    }

    /**
     * A reading with z >= 0 arms the gesture; a later z <= -8 (face down) opens the dialer once.
     */
    private final SensorEventListener accelerometerListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // values[2] is the z acceleration in m/s²: about +9.8 lying face up and about -9.8
            // face down, so -8 requires a nearly flat face-down phone.
            float zValue = sensorEvent.values[2];
            if (zValue >= 0) {
                mFaceDown = true;
            } else if (zValue <= -8 && Preferences.facedown(getApplicationContext()) && mFaceDown) {
                // Cleared before launching, so one flip opens the dialer only once until the phone
                // is face up again.
                mFaceDown = false;
                Intent intent = new Intent(getApplicationContext(), DialerActivity.class);
                intent.putExtra("fromFirstTime", true);
                // NEW_TASK with CLEAR_TASK removes the existing task, so Back from the dialer
                // cannot return to the photos.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
