/*
 * Lists the intruder photos kept under DialerVault/intruderselfie in the app's private files
 * directory, and lets the user open one in ViewIntruderSelfieActivity, delete them all, or toggle
 * the break-in alert setting stored in Preferences. The directory is re-read into the files field,
 * with a fresh adapter, in onCreate, in onResume and after deletion. It is read again in
 * onCreateOptionsMenu to decide whether the delete item shows. Unless Preferences holds a payload,
 * a banner ad is shown, alternating between AdMob and Facebook on each creation. While the
 * face-down setting is on, an accelerometer listener registered in onResume and removed in onStop
 * relaunches DialerActivity when the phone is turned over.
 */
package com.valbedor.dialer.vault.activity;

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
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.adapters.IntruderSelfieImageAdapter;
import com.valbedor.dialer.vault.utils.Preferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.List;

public class IntruderSelfieActivity extends AppCompatActivity {

	private ListView list_breakin;
	private IntruderSelfieImageAdapter mBreakinAdapter;
	private RelativeLayout lout_no_files;
	private SwitchCompat switch_breakinalert;
	private TextView txt_breakinalert;

	/**
	 * Snapshot of the directory listing that backs the adapter; each reload replaces it rather
	 * than updating it.
	 */
	private File[] files;
	private File directory;

	private SensorManager sensorManager;
	private boolean accelerometerPresent;
	private Sensor accelerometerSensor;
	/**
	 * Armed by a reading with non-negative z and cleared when the listener fires, so each relaunch
	 * needs a fresh reading at or above zero first.
	 */
	private boolean mFaceDown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intruder_selfie);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setTitle(R.string.activity_intruder_selfie);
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
			// The stored flag flips on every creation: when it is false it is set true and AdMob
			// is used, when it is true it is set false and Facebook is used, so consecutive visits
			// alternate between the two networks.
			if(!Preferences.isBannerIsAdmob(getApplicationContext())) {
				Preferences.setBannerAdmob(getApplicationContext(),true);
				MobileAds.initialize(getApplicationContext(), getString(R.string.app_id_admob));
				AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device_id_admob)).build();
				mAdView.loadAd(adRequest);
				mAdView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						// The AdMob view becomes visible only after an ad has actually loaded.
						mAdView.setVisibility(View.VISIBLE);
					}
				});
			}else
			{
				AdSettings.addTestDevice(getString(R.string.test_device_id_fb));
				Preferences.setBannerAdmob(getApplicationContext(),false);
				com.facebook.ads.AdView adView = new com.facebook.ads.AdView(IntruderSelfieActivity.this, getString(R.string.banner_facebook), AdSize.BANNER_HEIGHT_50);
				adContainer.addView(adView);
				adView.loadAd();
			}
		}else {
			// A stored payload hides both banner containers.
			mAdView.setVisibility(View.GONE);
			adContainer.setVisibility(View.GONE);
		}


		RelativeLayout lout_breakinalert_switch = findViewById(R.id.btn_breakinalert_switch);
		switch_breakinalert = findViewById(R.id.switch_breakinalert);
		txt_breakinalert = findViewById(R.id.txt_breakinalert);
		list_breakin = findViewById(R.id.list_breakin);
		lout_no_files = findViewById(R.id.lout_no_files);

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (sensorManager != null) {

			List<Sensor> sensors = sensorManager
					.getSensorList(Sensor.TYPE_ACCELEROMETER);
			// Only the first accelerometer reported is used; with none, or with no sensor service,
			// accelerometerPresent stays false and the face-down listener is never registered.
			if (sensors.size() > 0) {
				accelerometerPresent = true;
				accelerometerSensor = sensors.get(0);
			} else {
				accelerometerPresent = false;
			}
		}

		// The length checks below expect this folder to exist, since listFiles yields null for a
		// path that is not a directory.
		directory = new File(getFilesDir().getAbsolutePath() + File.separator + "DialerVault" + File.separator + "intruderselfie");
		files = directory.listFiles();

		mBreakinAdapter = new IntruderSelfieImageAdapter(IntruderSelfieActivity.this, files);
		list_breakin.setAdapter(mBreakinAdapter);

		list_breakin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View mView, int position, long id) {
				Intent in = new Intent(IntruderSelfieActivity.this, ViewIntruderSelfieActivity.class);
				// Only the list position is passed; the viewer receives no file path.
				in.putExtra("CurrentPosition", position);
				startActivity(in);
			}
		});

		if (files.length <= 0) {
			lout_no_files.setVisibility(View.VISIBLE);
		} else {
			lout_no_files.setVisibility(View.GONE);
		}


		// The initial state is set before the listener is attached, so restoring it does not write
		// the preference back.
		if (Preferences.getbreakinalert(getApplicationContext())) {
			switch_breakinalert.setChecked(true);
			txt_breakinalert.setText("Enabled");
		} else {
			switch_breakinalert.setChecked(false);
			txt_breakinalert.setText("Disabled");
		}

		switch_breakinalert
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							txt_breakinalert.setText("Enabled");
							Preferences.setbreakinalert(getApplicationContext(),true);
						} else {
							txt_breakinalert.setText("Disabled");
							Preferences.setbreakinalert(getApplicationContext(),false);
						}
					}
				});

		lout_breakinalert_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the row toggles the switch, and setChecked also fires the change
				// listener above when the state changes, so the text and the preference are each
				// written twice with the same value.
				if (switch_breakinalert.isChecked()) {
					switch_breakinalert.setChecked(false);
					txt_breakinalert.setText("Disabled");
					Preferences.setbreakinalert(getApplicationContext(),false);
				} else {
					switch_breakinalert.setChecked(true);
					txt_breakinalert.setText("Enabled");
					Preferences.setbreakinalert(getApplicationContext(),true);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_intruder_selfie, menu);

		// The listing is read again here so the delete item is hidden whenever the folder is
		// empty.
		directory = new File(getFilesDir().getAbsolutePath() + File.separator + "DialerVault" + File.separator + "intruderselfie");
		files = directory.listFiles();

		MenuItem mDelete = menu.findItem(R.id.menu_delete);
		if (files.length <= 0) {
			mDelete.setVisible(false);
		} else {
			mDelete.setVisible(true);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.menu_delete:
				// Only entries directly inside the folder are removed; File.delete does not remove
				// a non-empty subdirectory.
				String[] children = directory.list();
				if (children != null) {
					for (String child : children) {
						File f = new File(directory, child);
						f.delete();
					}
				}
				directory = new File(getFilesDir().getAbsolutePath() + File.separator + "DialerVault" + File.separator + "intruderselfie");
				files = directory.listFiles();

				mBreakinAdapter = new IntruderSelfieImageAdapter(IntruderSelfieActivity.this, files);
				list_breakin.setAdapter(mBreakinAdapter);

				if (files.length <= 0) {
					lout_no_files.setVisibility(View.VISIBLE);
				} else {
					lout_no_files.setVisibility(View.GONE);
				}
				// After deletion the delete item is hidden at once, without rebuilding the menu.
				item.setVisible(false);
				break;
			default:
				break;
		}

		// Every selection, home and delete included, still ends by returning the superclass
		// result.
		return super.onOptionsItemSelected(item);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading on each resume picks up files added or removed while the activity was not in
		// front.
		directory = new File(getFilesDir().getAbsolutePath() + File.separator + "DialerVault" + File.separator + "intruderselfie");
		files = directory.listFiles();

		mBreakinAdapter = new IntruderSelfieImageAdapter(IntruderSelfieActivity.this, files);
		list_breakin.setAdapter(mBreakinAdapter);

		if (files.length <= 0) {
			lout_no_files.setVisibility(View.VISIBLE);
		} else {
			lout_no_files.setVisibility(View.GONE);
		}

		if(Preferences.facedown(getApplicationContext())) {
			if (accelerometerPresent) {
				// Registration happens only if face-down was on at resume time.
				sensorManager.registerListener(accelerometerListener,
						accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);

			}
		}
	}

	/**
	 * Uses only z, the acceleration in m/s² along the axis out of the screen. A reading of 9.6
	 * arms mFaceDown; a later reading of -9.7, with face-down still enabled, disarms it, starts
	 * DialerActivity in a new cleared task with fromFirstTime set, and finishes this activity.
	 * Readings between -8.0 and 0 change nothing, and a phone already lying face down does not
	 * trigger until a z of 0 or more arrives.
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
				i.putExtra("fromFirstTime", true);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Unregistering repeats the condition used in onResume.
		if(Preferences.facedown(getApplicationContext())) {
			if (accelerometerPresent) {
				sensorManager.unregisterListener(accelerometerListener);
			}
		}
	}
}
