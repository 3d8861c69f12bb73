/*
 * Lets the user choose a security question on a wheel, type an answer, and saves both to
 * Preferences. It has two modes. When the intent carries "FromSetting", it shows an up arrow,
 * prefills the saved question and answer, and only finishes after saving. Otherwise, saving also
 * starts SplashActivity. The keyboard Done action and the button run the same check and save.
 * While the face-down preference is on and an accelerometer exists, a sensor listener registered
 * in onResume and removed in onStop watches the z axis. A reading of 0 or more followed by one of
 * -8 or less opens DialerActivity in a fresh task.
 */
package com.valbedor.dialer.vault.activity;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.utils.Preferences;
import com.valbedor.dialer.vault.view.WheelView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class SecurityQuestionActivity extends AppCompatActivity {

    private SensorManager sensorManager;
    private Sensor accelerometerSensor;
    /**
     * Stays false when SensorManager is null or no accelerometer is listed, and this guards both
     * registration and unregistration.
     */
    private boolean accelerometerPresent;

    private boolean mFromSettings = false;
    /**
     * Set when z reaches 0 or more and cleared when the dialer is launched, so a z of -8 or less
     * triggers only after an earlier reading of 0 or more.
     */
    private boolean mFaceDown = false;
    private WheelView security_question_wheel;
    private TextInputEditText txtbx_security_question;
    private TextInputLayout txt_input_security_question;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question);

        //Set ToolBar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(R.string.activity_security_question);
        setSupportActionBar(toolbar);

        // Only the presence of the extra is checked, not its value.
        if (getIntent().hasExtra("FromSetting")) {
            mFromSettings = true;
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            }
        }

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {
            // When several accelerometers exist, the first one listed is used.
            List<Sensor> accelerometers = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (accelerometers.size() > 0) {
                accelerometerPresent = true;
                accelerometerSensor = accelerometers.get(0);
            } else {
                accelerometerPresent = false;
            }
        }

        List<String> mylist = new ArrayList<>();
        mylist.add("Who was your childhood hero?");
        mylist.add("Which is your favorite movie?");
        mylist.add("What is the name of first pet?");
        mylist.add("What is your city of birth?");
        mylist.add("What is your favorite book?");
        mylist.add("What is your favorite song?");

        security_question_wheel = findViewById(R.id.security_question_wheel);
        MaterialButton btn_security_question = findViewById(R.id.btn_security_question);
        txtbx_security_question = findViewById(R.id.txtbx_security_question);
        txt_input_security_question = findViewById(R.id.txt_input_security_question);

        security_question_wheel.setOffset(1);
        security_question_wheel.setItems(mylist);
        // Starts on the first question, or from settings on the saved one.
        security_question_wheel.setSeletion(0);

        if (getIntent().hasExtra("FromSetting")) {
            //if user clicked reset security question from setting, autofill with existing values
            txtbx_security_question.setText(Preferences.getsecurityanswer(getApplicationContext()));
            // indexOf returns -1 when the saved question is not in the list, for example when none
            // was saved, and Math.max turns that into 0, the first question.
            security_question_wheel.setSeletion(Math.max(0, mylist.indexOf(Preferences.getsecurityquestion(getApplicationContext()))));
        }

        txtbx_security_question.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Only an empty answer is rejected, so an answer made only of spaces is
                    // accepted and saved.
                    if (!txtbx_security_question.getText().toString().equalsIgnoreCase("") && txtbx_security_question.getText() != null) {
                        // The question is stored as the wheel's selected text, not its index,
                        // which is why the settings path looks it up with indexOf.
                        Preferences.savesecurityquestion(getApplicationContext(), security_question_wheel.getSeletedItem());
                        Preferences.savesecurityanswer(getApplicationContext(), txtbx_security_question.getText().toString());
                        if (!mFromSettings) {
                            //if not opened from settings, continue to the splash screen
                            Intent i = new Intent(getApplicationContext(), SplashActivity.class);
                            startActivity(i);
                        }
                        // Runs in both modes, and from settings this returns to the previous
                        // screen.
                        finish();
                        // Returning true consumes the Done action, while a failed check or any
                        // other action returns false and leaves the event to the editor.
                        return true;
                    } else {
                        txt_input_security_question.setError("Please enter answer");
                    }
                }

                return false;
            }
        });

        btn_security_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check and save as the Done handler above, so a change to one must be made
                // to the other.
                if (!txtbx_security_question.getText().toString().equalsIgnoreCase("") && txtbx_security_question.getText() != null) {
                    Preferences.savesecurityquestion(getApplicationContext(), security_question_wheel.getSeletedItem());
                    Preferences.savesecurityanswer(getApplicationContext(), txtbx_security_question.getText().toString());
                    if (!mFromSettings) {
                        //if not opened from settings, continue to the splash screen
                        Intent i = new Intent(getApplicationContext(), SplashActivity.class);
                        startActivity(i);
                    }
                    finish();
                } else {
                    txt_input_security_question.setError("Please enter answer");
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is only set up in the settings mode, and it just closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Register for Facedown Sensor to open dialer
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
        //Unregister for Facedown Sensor
        if (Preferences.facedown(getApplicationContext())) {
            if (accelerometerPresent) {
                sensorManager.unregisterListener(accelerometerListener);
            }
        }
    }

    private SensorEventListener accelerometerListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int acc) {
        }

        public void onSensorChanged(SensorEvent event) {
            // values[2] is the acceleration along the z axis in m/s².
            float z = event.values[2];

            // For example, a reading of 9.6 arms the flag and a later -9.5 launches the dialer,
            // while a reading of -5 does neither.
            if (z >= 0) {
                mFaceDown = true;
            } else if (z <= -8) {
                // The preference is checked again at event time, so turning it off stops the
                // launch even while the listener is still registered.
                if ((Preferences.facedown(getApplicationContext())) && (mFaceDown)) {
                    mFaceDown = false;
                    Intent i = new Intent(getApplicationContext(), DialerActivity.class);
                    i.putExtra("fromFirstTime", true);
                    // CLEAR_TASK with NEW_TASK starts the dialer as the root of a new task and
                    // removes the existing activities, and finish also closes this screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                }
            }
        }
    };
}
