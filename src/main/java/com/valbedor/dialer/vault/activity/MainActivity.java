/*
 * Home screen of the vault: it records whether the fake passcode opened it, makes sure every vault
 * and trash folder exists, and wires each tile and FAQ row to the screen it opens. The fake flag
 * goes to the media vault, contacts and the exit screen; the other tiles open without it. While
 * resumed, and only if the face-down setting is on, an accelerometer listener watches for the
 * phone being turned face down and then replaces the whole task with the dialer.
 */
package com.valbedor.dialer.vault.activity;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.utils.Preferences;

import java.io.File;
import java.util.List;

/**
 * Vault home, opened by the right passcode, the fake passcode ("FakePasscode" true), a fingerprint
 * and the fake PIN screen. Its tiles lead to every vault section and setting; the fake flag is
 * handed on to the sections that keep a separate fake set.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Folders under <filesDir>/DialerVault that the vault screens list without a null check.
     */
    private static final String[] VAULT_DIRS = {"images", "video", "audio", "file",
            "fakeimages", "fakevideo", "fakeaudio", "fakefile", "intruderselfie"};

    /**
     * True only when the "FakePasscode" extra says so; passed on so sections show their fake set.
     */
    private boolean FakePasscode = false;
    /**
     * The sensor fields below are set once in onCreate; accelerometerPresent stays false when
     * there is no sensor manager or no accelerometer.
     */
    private SensorManager sensorManager;
    private Sensor accelerometerSensor;
    private boolean accelerometerPresent;
    /**
     * Arms the face-down gesture; set by a face-up reading and cleared when the dialer is opened.
     */
    private boolean mFaceDown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        // Without the extra the real vault is shown.
        if (getIntent().hasExtra("FakePasscode"))
            FakePasscode = getIntent().getBooleanExtra("FakePasscode", false);

        // Every folder exists before any screen that lists it can be opened.
        for (String dir : VAULT_DIRS) {
            // For example <filesDir>/DialerVault/images; mkdirs also creates DialerVault on first
            // run.
            File folder = new File(getFilesDir().getAbsolutePath() + File.separator + "DialerVault" + File.separator + dir);
            if (!folder.exists())
                folder.mkdirs();
        }
        // The trash folder sits beside DialerVault, not inside it.
        File trash = new File(getFilesDir().getAbsolutePath() + File.separator + "trash");
        if (!trash.exists())
            trash.mkdirs();

        int[] tiles = {R.id.tile_main_photos, R.id.tile_main_videos, R.id.tile_main_audio,
                R.id.tile_main_files, R.id.tile_main_contacts, R.id.tile_main_trash,
                R.id.tile_main_intruder_selfie, R.id.tile_main_fake_pin,
                R.id.tile_main_lockscreen_settings, R.id.tile_main_uninstall_protection,
                R.id.tile_main_security_question, R.id.tile_main_remove_ads};
        // Every tile shares onClick below, which picks the screen by view id.
        for (int tile : tiles)
            findViewById(tile).setOnClickListener(this);

        // FAQ row i opens FAQAnswerActivity at position i.
        int[] faqRows = {R.id.txt_main_faq1, R.id.txt_main_faq2, R.id.txt_main_faq3, R.id.txt_main_faq4};
        int[] faqs = {R.string.faq1, R.string.faq2, R.string.faq3, R.string.faq4};
        for (int i = 0; i < faqRows.length; i++) {
            // A final copy of i is captured by the listener, so each row keeps its own position.
            final int position = i;
            TextView row = findViewById(faqRows[i]);
            row.setText(faqs[i]);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), FAQAnswerActivity.class);
                    intent.putExtra("FaqPos", position);
                    startActivity(intent);
                }
            });
        }

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (sensors.size() > 0) {
                accelerometerPresent = true;
                // The first accelerometer reported is used.
                accelerometerSensor = sensors.get(0);
            } else {
                accelerometerPresent = false;
            }
        }
    }

    /**
     * DialerVaultActivity reads "Type" ("Image", "Video", "Audio"; anything else is files) and
     * "FakePasscode".
     */
    private void openVault(String type) {
        Intent intent = new Intent(getApplicationContext(), DialerVaultActivity.class);
        intent.putExtra("Type", type);
        // The media vault gets the fake flag so it lists the fake folders.
        intent.putExtra("FakePasscode", FakePasscode);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tile_main_photos:
                openVault("Image");
                break;
            case R.id.tile_main_videos:
                openVault("Video");
                break;
            case R.id.tile_main_audio:
                openVault("Audio");
                break;
            case R.id.tile_main_files:
                // Any value other than "Image", "Video" and "Audio" gives the files vault.
                openVault("Files");
                break;
            case R.id.tile_main_contacts:
                intent = new Intent(getApplicationContext(), ContactVaultActivity.class);
                intent.putExtra("FakePasscode", FakePasscode);
                startActivity(intent);
                break;
            case R.id.tile_main_trash:
                // Trash and the settings screens are opened without the fake flag.
                startActivity(new Intent(getApplicationContext(), TrashActivity.class));
                break;
            case R.id.tile_main_intruder_selfie:
                startActivity(new Intent(getApplicationContext(), IntruderSelfieActivity.class));
                break;
            case R.id.tile_main_fake_pin:
                startActivity(new Intent(getApplicationContext(), FakePINActivity.class));
                break;
            case R.id.tile_main_lockscreen_settings:
                startActivity(new Intent(getApplicationContext(), LockscreenSettingsActivity.class));
                break;
            case R.id.tile_main_uninstall_protection:
                startActivity(new Intent(getApplicationContext(), UninstallProtectionActivity.class));
                break;
            case R.id.tile_main_security_question:
                // SecurityQuestionActivity only checks that the extra is present.
                intent = new Intent(getApplicationContext(), SecurityQuestionActivity.class);
                intent.putExtra("FromSetting", true);
                startActivity(intent);
                break;
            case R.id.tile_main_remove_ads:
                startActivity(new Intent(getApplicationContext(), RemoveAdsActivity.class));
                break;
        }
    }

    /**
     * Back leaves through the exit screen, whose No button reopens this home; the fake flag goes
     * with it so that No reopens the same (real or fake) home.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), BackPressActivity.class).putExtra("FakePasscode", FakePasscode));
        // Finishing removes this home from the back stack; the exit screen reopens it when needed.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered only while the face-down setting is on and a sensor exists;
        // onStop makes the matching unregister.
        if (Preferences.facedown(getApplicationContext())) {
            if (accelerometerPresent) {
                sensorManager.registerListener(accelerometerListener, accelerometerSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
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
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            // values[2] is acceleration along the screen's axis in m/s²: about +9.8 lying face up,
            // about -9.8 face down.
            float z = event.values[2];
            if (z >= 0) {
                mFaceDown = true;
            } else if (z <= -8 && Preferences.facedown(getApplicationContext()) && mFaceDown) {
                // Disarmed first so further face-down readings do not start the dialer again
                // before this screen finishes.
                mFaceDown = false;
                Intent intent = new Intent(getApplicationContext(), DialerActivity.class);
                intent.putExtra("fromFirstTime", true);
                // CLEAR_TASK with NEW_TASK empties the task, so back from the dialer cannot return
                // to vault screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    };
}
