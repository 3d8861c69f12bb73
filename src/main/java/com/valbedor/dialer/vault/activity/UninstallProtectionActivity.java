/*
 * Screen that lets the user turn uninstall protection on or off by registering or removing this
 * app's device-admin receiver, and that shows an ad banner when Preferences.getPayload returns
 * null. The switch and the row around it share one flow: turning protection on shows an
 * instruction dialog whose OK starts the system's add-device-admin screen, and onActivityResult
 * then re-reads the real admin state into the switch and label. Turning it off removes the admin
 * at once. While the screen is resumed, and the face-down preference is set, an accelerometer
 * listener can jump to DialerActivity when the phone is turned over.
 */
package com.valbedor.dialer.vault.activity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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

import de.mrapp.android.dialog.MaterialDialog;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.receiver.MyDevicePolicyReceiver;
import com.valbedor.dialer.vault.utils.Preferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

public class UninstallProtectionActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult; onActivityResult does not check it and
     * re-reads the admin state whatever the result.
     */
    private final int REQUEST_ENABLE = 1;
    private SwitchCompat switch_uninstall_protection;
    private TextView txt_uninstall_protection;
    /**
     * Both are set in onCreate before any listener can run, so every later admin check and removal
     * relies on onCreate having finished.
     */
    private DevicePolicyManager mDevicePolicyManager;
    private ComponentName mDevicePolicyAdmin;
    private MaterialDialog.Builder dialogBuilder;
    /**
     * Holds only the dialog created by the switch listener, so onActivityResult can close it; the
     * row's click listener keeps its own local dialog.
     */
    private MaterialDialog dialog;
    private SensorManager sensorManager;
    private Sensor accelerometerSensor;
    /**
     * Stays false when there is no sensor service or no accelerometer, which keeps onResume and
     * onStop from touching sensorManager or a null sensor.
     */
    private boolean accelerometerPresent;

    /**
     * The system's admin list is the source of truth for the switch; the switch itself is never
     * trusted as state.
     */
    private boolean isMyDevicePolicyReceiverActive() {
        return mDevicePolicyManager.isAdminActive(mDevicePolicyAdmin);
    }

    /**
     * Runs after the add-device-admin screen closes, whether the user accepted or backed out, and
     * syncs the switch and label to what the system reports.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (isMyDevicePolicyReceiverActive()) {
            switch_uninstall_protection.setChecked(true);
            txt_uninstall_protection.setText("Enabled");
        } else {
            switch_uninstall_protection.setChecked(false);
            txt_uninstall_protection.setText("Disabled");
        }

        if (dialog != null) {
            dialog.cancel();
            dialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall_protection);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(R.string.activity_uninstall_protection);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        // Ads are chosen per visit: with no payload stored, the banner source alternates between
        // the Google Mobile Ads view and a Facebook banner, flipping the stored flag each time.
        final AdView mAdView = findViewById(R.id.adView);
        final LinearLayout layout = findViewById(R.id.banner_container);
        if (Preferences.getPayload(getApplicationContext()) == null) {
            // Example: flag false, so it is set true and the Google banner loads; the next visit
            // sees true, sets it false and adds a Facebook banner to banner_container instead.
            if (!Preferences.isBannerIsAdmob(getApplicationContext())) {
                Preferences.setBannerAdmob(getApplicationContext(), true);
                MobileAds.initialize(getApplicationContext(), getString(R.string.app_id_admob));

                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(getString(R.string.test_device_id_admob))
                        .build();
                mAdView.loadAd(adRequest);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The Google banner is made visible only once an ad has actually loaded.
                        mAdView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                AdSettings.addTestDevice(getString(R.string.test_device_id_fb));
                Preferences.setBannerAdmob(getApplicationContext(), false);
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(UninstallProtectionActivity.this, getString(R.string.banner_facebook), AdSize.BANNER_HEIGHT_50);
                layout.addView(adView);
                adView.loadAd();
            }
        } else {
            // When a payload is stored, both banner containers are hidden and no ad library is
            // initialised.
            mAdView.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }

        RelativeLayout btn_uninstall_protection_switch = findViewById(R.id.btn_uninstall_protection_switch);
        switch_uninstall_protection = findViewById(R.id.switch_uninstall_protection);
        txt_uninstall_protection = findViewById(R.id.txt_uninstall_protection);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            final List<Sensor> accelerometerList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            // The first accelerometer in the list is used; an empty list disables the face-down
            // feature for this screen.
            if (accelerometerList.size() > 0) {
                accelerometerPresent = true;
                accelerometerSensor = accelerometerList.get(0);
            } else {
                accelerometerPresent = false;
            }
        }

        mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        mDevicePolicyAdmin = new ComponentName(this, MyDevicePolicyReceiver.class);

        // The initial state is set before the change listener is attached, so this setChecked does
        // not open the instruction dialog.
        if (isMyDevicePolicyReceiverActive()) {
            switch_uninstall_protection.setChecked(true);
            txt_uninstall_protection.setText("Enabled");
        } else {
            switch_uninstall_protection.setChecked(false);
            txt_uninstall_protection.setText("Disabled");
        }

        switch_uninstall_protection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means the user asks for protection; nothing is registered until the
                // system screen is accepted, so the switch may show on before admin is actually
                // active.
                if (isChecked) {
                    dialogBuilder = new MaterialDialog.Builder(UninstallProtectionActivity.this);
                    dialogBuilder.showHeader(true);
                    dialogBuilder.setTitle("Instruction");
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setHeaderBackgroundColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.pink));
                    dialogBuilder.setHeaderIcon(R.drawable.header_icon_instraction);
                    dialogBuilder.setMessage(getString(R.string.device_admin_description));

                    dialog = dialogBuilder.create();

                    dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The system add-device-admin screen is where the user grants admin
                            // rights; EXTRA_ADD_EXPLANATION shows the same description text as the
                            // dialog.
                            Intent mIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                            // Device admin component to register
                            mIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDevicePolicyAdmin);
                            //Description about app uninstallation
                            mIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_description));
                            //starting the activity with result so we can check when it finishes
                            startActivityForResult(mIntent, REQUEST_ENABLE);
                            dialogInterface.cancel();
                            dialogInterface.dismiss();
                        }
                    });

                    dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Reverting the switch re-enters this listener with isChecked false,
                            // which runs removeActiveAdmin and sets the label to Disabled.
                            switch_uninstall_protection.setChecked(false);
                            dialogInterface.cancel();
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // UnRegistering our Device admin from device center
                    mDevicePolicyManager.removeActiveAdmin(mDevicePolicyAdmin);
                    txt_uninstall_protection.setText("Disabled");
                }
            }
        });

        // The whole row acts as a toggle: it reads the switch's current state and does the
        // opposite, rather than just flipping the switch.
        btn_uninstall_protection_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setChecked(false) below also fires the switch listener, so the admin removal and
                // label update run a second time there.
                if (switch_uninstall_protection.isChecked()) {
                    // UnRegistering our Device admin from device center
                    mDevicePolicyManager.removeActiveAdmin(mDevicePolicyAdmin);
                    switch_uninstall_protection.setChecked(false);
                    txt_uninstall_protection.setText("Disabled");
                } else {
                    // Unlike the switch path, this leaves the switch unchecked while the dialog is
                    // open; the switch only turns on when onActivityResult finds admin active.
                    dialogBuilder = new MaterialDialog.Builder(UninstallProtectionActivity.this);
                    dialogBuilder.showHeader(true);
                    dialogBuilder.setTitle("Instruction");
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setHeaderBackgroundColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.pink));
                    dialogBuilder.setHeaderIcon(R.drawable.header_icon_instraction);
                    dialogBuilder.setMessage(getString(R.string.device_admin_description));

                    final MaterialDialog dialog = dialogBuilder.create();

                    // Same flow as the switch dialog's OK button, with a different label.
                    dialogBuilder.setPositiveButton("I Know", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            Intent mIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                            // Device admin component to register
                            mIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDevicePolicyAdmin);
                            //Description about app uninstallation
                            mIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_description));
                            //starting the activity with result so we can check when it finishes
                            startActivityForResult(mIntent, REQUEST_ENABLE);
                            dialogInterface.cancel();
                            dialogInterface.dismiss();
                        }
                    });
                    dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            switch_uninstall_protection.setChecked(false);
                            dialogInterface.cancel();
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Armed by a non-negative z reading and consumed when the jump to the dialer happens, so one
     * turn-over fires once.
     */
    private boolean mFaceDown = false;

    /**
     * Registered in onResume and removed in onStop, only when the face-down preference is on and
     * an accelerometer exists.
     */
    private SensorEventListener accelerometerListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // values[2] is acceleration along the axis out of the screen, in m/s².
            float zAxis = sensorEvent.values[2]; // we are going to use the z-axis
            // A reading must first reach 0 or above to arm the jump; readings between 0 and -8
            // change nothing.
            if (zAxis >= 0) {
                mFaceDown = true;
            } else if (zAxis <= -8) {
                // The preference is checked again here because it can change after the listener
                // was registered.
                if (Preferences.facedown(getApplicationContext()) && mFaceDown) {
                    mFaceDown = false;
                    Intent intent = new Intent(getApplicationContext(), DialerActivity.class);
                    intent.putExtra("fromFirstTime", true);
                    // NEW_TASK with CLEAR_TASK starts DialerActivity in a fresh task and drops
                    // this screen and the rest of the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * The listener is registered in onResume and removed in onStop, so each resume after a stop
     * adds it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The preference is read at each resume, so a change made elsewhere takes effect the next
        // time this screen resumes.
        if (Preferences.facedown(getApplicationContext())) {
            if (accelerometerPresent) {
                sensorManager.registerListener(accelerometerListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    /**
     * Removal uses the same two checks as onResume, so it is skipped when either check fails at
     * stop time.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (Preferences.facedown(getApplicationContext())) {
            if (accelerometerPresent) {
                sensorManager.unregisterListener(accelerometerListener);
            }
        }
    }

}
