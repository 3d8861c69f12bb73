/*
 * Shows the private contact list kept in DatabaseHandler and moves contacts into it from the
 * system address book. The floating button opens the system contact picker. onActivityResult
 * stores the picked name and its numbers, refreshes the list, then deletes the contact from the
 * system provider. FakePasscode comes from the launching intent and switches every DatabaseHandler
 * call to the fake tables, so one screen serves both sets. Tapping a row opens
 * ContactBottomSheetFragment, whose delete comes back through onDeleteEvent. Between onResume and
 * onStop, an accelerometer listener sends the user to DialerActivity when the phone is turned face
 * down.
 */
package com.valbedor.dialer.vault.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.adapters.ContactsAdapter;
import com.valbedor.dialer.vault.fragments.ContactBottomSheetFragment;
import com.valbedor.dialer.vault.gs.ContactDetail;
import com.valbedor.dialer.vault.gs.ContactNumber;
import com.valbedor.dialer.vault.intro.HideContactPermissionActivity;
import com.valbedor.dialer.vault.utils.DatabaseHandler;
import com.valbedor.dialer.vault.utils.Preferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class ContactVaultActivity extends AppCompatActivity implements ContactBottomSheetFragment.onDeleteContactEventListener {
    /**
     * Rows currently on screen. The list is reloaded from the database after every add or delete
     * and handed to mAdapter.swap, so it always mirrors the active table.
     */
    private List<ContactDetail> contacts;
    /**
     * Filled only when a row is tapped, with the numbers of that contact from the table
     * FakePasscode selects.
     */
    private List<ContactNumber> contactNumbers;
    /**
     * Request code for the contact picker; onActivityResult ignores results carrying any other
     * code.
     */
    private static final int PICK_CONTACT = 1;
    private DatabaseHandler db;

    private RelativeLayout lout_no_contacts;
    private ContactsAdapter mAdapter;

    /**
     * Arming flag for the flip gesture. It is set by any non-negative z reading and cleared when
     * the gesture fires.
     */
    private boolean mFaceDown = false;
    private SensorManager sensorManager;
    /**
     * Stays false when there is no SensorManager or no accelerometer, so onResume and onStop never
     * touch a null accelerometerSensor.
     */
    private boolean accelerometerPresent;
    private Sensor accelerometerSensor;
    /**
     * Chooses the fake tables for every database read and write; false unless the launching intent
     * carries the extra.
     */
    private boolean FakePasscode = false;

    /**
     * Copies every phone number stored under lookupKey into the vault, attached to vault
     * contact Cid, which is narrowed to int for ContactNumber. A number shared by several raw
     * contacts is written once, because storedNumbers keeps the numbers already stored by this
     * call. The check does not look at rows stored by earlier calls.
     */
    private void addPhoneNumbers(String lookupKey, long Cid) {
        List<String> storedNumbers = new ArrayList<>();
        // Phone data rows are matched by lookup key, so numbers from every raw contact merged
        // under that key are returned.
        Cursor Pcur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + "=?", new String[]{lookupKey},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        if (Pcur != null) {
            Pcur.moveToFirst();
            do {
                String phoneNumber = Pcur.getString(Pcur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (!storedNumbers.contains(phoneNumber)) {
                    storedNumbers.add(phoneNumber);
                    if (FakePasscode)
                        db.addFakeContactNumber(new ContactNumber((int) Cid, phoneNumber));
                    else
                        db.addContactNumber(new ContactNumber((int) Cid, phoneNumber));
                }
            } while (Pcur.moveToNext());
            Pcur.close();
        }
    }


    /**
     * Acts only on a successful pick with PICK_CONTACT; a cancelled picker or any other request
     * code leaves the vault unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == PICK_CONTACT && resultCode == RESULT_OK) {
            Cursor c = null;
            Uri contactData = intent.getData();
            if (contactData != null)
                c = getContentResolver().query(contactData, null, null,
                        null, null);
            // When the cursor has no first row, it is still closed in the else-if branch below.
            if (c != null && c.moveToFirst()) {
                String hasNumber = c.getString(c
                        .getColumnIndex(Phone.HAS_PHONE_NUMBER));
                // The provider reports HAS_PHONE_NUMBER as a string, so a contact with "0" gets
                // the toast and nothing is stored.
                if (hasNumber.equalsIgnoreCase("1")) {
                    String lookupKey = c.getString(c
                            .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
                    String name = c.getString(c.getColumnIndex(Phone.DISPLAY_NAME));
                    // Row id returned by the insert, narrowed to int. It becomes the owner key
                    // that every stored number is attached to.
                    int Cid;
                    if (FakePasscode)
                        Cid = (int) db.addFakeContact(new ContactDetail(name));
                    else
                        Cid = (int) db.addContact(new ContactDetail(name));
                    // The numbers have to be copied before the delete further down, because
                    // addPhoneNumbers reads them from the provider by lookup key and would find
                    // nothing once the contact is gone.
                    addPhoneNumbers(lookupKey, Cid);
                    if (FakePasscode)
                        contacts = db.getAllFakeContacts();
                    else
                        contacts = db.getAllContacts();
                    // Empty-state view shown only when the reloaded list has no rows; onCreate and
                    // onDeleteEvent repeat the same check.
                    if (contacts.size() <= 0)
                        lout_no_contacts.setVisibility(View.VISIBLE);
                    else
                        lout_no_contacts.setVisibility(View.GONE);
                    mAdapter.swap(contacts);
                    // the contact now lives in the vault, so remove it from the system address book
                    Uri deleteUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                    getContentResolver().delete(deleteUri, null, null);
                } else
                    Toast.makeText(getApplicationContext(), "ContactDetail has no phone number", Toast.LENGTH_SHORT).show();
                c.close();
            } else if (c != null)
                c.close();
        }
    }

    /**
     * Detects a flip. Resting face up gives z near +9.8 m/s², which arms mFaceDown. Turning the
     * screen to the ground drives z to about -9.8, which passes the -8 check and fires once.
     */
    private SensorEventListener accelerometerListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int acc) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Index 2 is the accelerometer's z axis, which points out of the screen.
            float z = event.values[2];
            if (z >= 0) {
                mFaceDown = true;
            } else if (z <= -8 && Preferences.facedown(getApplicationContext())) {
                if (mFaceDown) {
                    // Cleared first so that further face-down events arriving before finish()
                    // takes effect do not start DialerActivity again.
                    mFaceDown = false;
                    Intent in = new Intent(getApplicationContext(), DialerActivity.class);
                    // DialerActivity reads this extra and skips launching SplashActivity.
                    in.putExtra("fromFirstTime", true);
                    // CLEAR_TASK together with NEW_TASK empties the task, so pressing back from
                    // the dialer cannot return to the vault screen.
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(in);
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_vault);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("Contacts");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
        // Any missing permission among the three opens HideContactPermissionActivity on top, and
        // onCreate still finishes setting up this screen underneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                Intent hideContact = new Intent(ContactVaultActivity.this, HideContactPermissionActivity.class);
                startActivity(hideContact);
            }
        }
        com.google.android.gms.ads.AdView mAdView = findViewById(R.id.adView);
        LinearLayout linearLayout = findViewById(R.id.banner_container);
        // A null payload means banners are shown. Otherwise both banner containers are hidden.
        if (Preferences.getPayload(getApplicationContext()) == null) {
            // Alternates the provider on each creation. With the flag true, a Facebook banner is
            // added and the flag is set false, so the next visit loads AdMob and sets it back to
            // true.
            if (Preferences.isBannerIsAdmob(getApplicationContext())) {
                AdSettings.addTestDevice(getString(R.string.test_device_id_fb));
                Preferences.setBannerAdmob(getApplicationContext(), false);
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, getString(R.string.banner_facebook), AdSize.BANNER_HEIGHT_50);
                linearLayout.addView(adView);
                adView.loadAd();
            } else {
                Preferences.setBannerAdmob(getApplicationContext(), true);
                MobileAds.initialize(getApplicationContext(), getString(R.string.app_id_admob));
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device_id_admob)).build();
                mAdView.loadAd(adRequest);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The AdMob view is made visible only once an ad has loaded.
                        mAdView.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else {
            mAdView.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
        }
        // Read before the lists are loaded below, because the table chosen at 219 depends on it.
        if (getIntent().hasExtra("FakePasscode"))
            FakePasscode = getIntent().getBooleanExtra("FakePasscode", false);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {
            // Uses the first accelerometer listed. An empty list leaves accelerometerPresent
            // false, and the flip listener is then never registered.
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (sensors.size() > 0) {
                accelerometerPresent = true;
                accelerometerSensor = sensors.get(0);
            } else {
                accelerometerPresent = false;
            }
        }
        db = new DatabaseHandler(this);
        FloatingActionButton fab = findViewById(R.id.fab);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        lout_no_contacts = findViewById(R.id.lout_no_contacts);
        if (FakePasscode)
            contacts = db.getAllFakeContacts();
        else
            contacts = db.getAllContacts();

        if (contacts.size() <= 0)
            lout_no_contacts.setVisibility(View.VISIBLE);
        else
            lout_no_contacts.setVisibility(View.GONE);
        // A row tap loads that contact's numbers from the active table and opens the bottom sheet
        // for it.
        mAdapter = new ContactsAdapter(contacts, new ContactsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ContactDetail item) {
                if (FakePasscode)
                    contactNumbers = db.getFakeContactNumbers(item.getID());
                else
                    contactNumbers = db.getContactNumbers(item.getID());
                String CNumbers = "";
                for (int i = 0; i < contactNumbers.size(); i++)
                    CNumbers += " -- " + contactNumbers.get(i).getContactNumber();
                ContactBottomSheetFragment bottomSheetDialogFragment = new ContactBottomSheetFragment();
                Bundle b = new Bundle();
                // The sheet receives the id, the name and FakePasscode, so it can act on the same
                // table this screen is showing.
                b.putInt("ContactID", item.getID());
                b.putString("ContactName", item.getName());
                b.putBoolean("FakePasscode", FakePasscode);
                bottomSheetDialogFragment.setArguments(b);
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            }
        });
        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the Contacts URI returns the chosen contact's URI in the result
                // intent that onActivityResult queries.
                Intent cantactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(cantactPickerIntent, PICK_CONTACT);
            }
        });
    }

    /**
     * Removes the contact row and all of its numbers keyed by Cid. ContactDetail serves only to
     * carry the id, hence the empty name. The list is then reloaded and redrawn.
     */
    @Override
    public void onDeleteEvent(int Cid) {
        if (FakePasscode) {
            db.deleteFakeContact(new ContactDetail(Cid, ""));
            db.deleteFakeContactNumber(new ContactDetail(Cid, ""));
            contacts = db.getAllFakeContacts();
        } else {
            db.deleteContact(new ContactDetail(Cid, ""));
            db.deleteContactNumber(new ContactDetail(Cid, ""));
            contacts = db.getAllContacts();
        }

        if (contacts.size() <= 0)
            lout_no_contacts.setVisibility(View.VISIBLE);
        else
            lout_no_contacts.setVisibility(View.GONE);
        mAdapter.swap(contacts);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen; every other item falls through to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the flip listener only when the face-down preference is on and an
        // accelerometer exists, so events arrive only while the screen is in front.
        if (Preferences.facedown(getApplicationContext()) && accelerometerPresent) {
            sensorManager.registerListener(accelerometerListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Uses the same condition as onResume to stop sensor callbacks once the screen is no
        // longer visible.
        if (Preferences.facedown(getApplicationContext()) && accelerometerPresent) {
            sensorManager.unregisterListener(accelerometerListener);
        }

    }
}
