package com.valbedor.dialer.vault.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.adapters.AdapterContactList;
import com.valbedor.dialer.vault.stickylistheaders.StickyListHeadersListView;
import com.valbedor.dialer.vault.utils.Preferences;
import com.valbedor.dialer.vault.view.SideBar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/**
 * Lets the user pick a contact that has a phone number, and returns its lookup key, name and ID as
 * result extras. Typing in the search box re-queries through the loader.
 */
public class ContactPickerActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher {
    private StickyListHeadersListView contactList;
    private AdapterContactList mContactAdapter;
    private String mSearchTerm;
    public static final String A4 = "fc91aa";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_picker);
        contactList = findViewById(R.id.ContactListView);
        EditText textSearch = findViewById(R.id.txtbx_search);
        SideBar sideBar = findViewById(R.id.sideBar);
        QueryHandler mAsyncQueryHandler = new QueryHandler(getApplicationContext().getContentResolver());
        textSearch.addTextChangedListener(this);
        // Loader ID 0; afterTextChanged restarts the same ID, so the query is rebuilt with the
        // current term.
        getLoaderManager().initLoader(0, null, this);
        mContactAdapter = new AdapterContactList(getApplicationContext());
        contactList.setAdapter(mContactAdapter);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used. A result of -1 means no
                // section for that letter, and the list position stays unchanged.
                int positionForSection = mContactAdapter.getPositionForSection("" + s.charAt(0));
                if (positionForSection != -1) {
                    contactList.setSelection(positionForSection);
                }
            }
        });
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes directly into the adapter's current cursor.
                Cursor cursor = mContactAdapter.getCursor();
                cursor.moveToPosition(position);
                Intent result = new Intent();
                // These extra keys are what the calling activity reads from the result.
                result.putExtra("lookupkey", cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)));
                result.putExtra("name", cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                result.putExtra("contactid", cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
                setResult(RESULT_OK, result);
                finish();
                overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        final LinearLayout adContainer = findViewById(R.id.banner_container);
        // When a payload is stored, both banners are hidden; otherwise one banner is shown.
        String str = Preferences.getPayload(getApplicationContext());
        if(str==null){

            // The flag flips on every creation, so banners alternate between sources. On the first
            // open the flag is false, so an AdMob banner is shown and true is stored; on the next
            // open a Facebook banner is shown and false is stored.
            if (!Preferences.isBannerIsAdmob(getApplicationContext())) {
                Preferences.setBannerAdmob(getApplicationContext(), true);
                MobileAds.initialize(getApplicationContext(), getString(R.string.app_id_admob));
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(getString(R.string.test_device_id_admob))
                        .build();
                mAdView.loadAd(adRequest);
                // The AdMob view is made visible only once an ad has loaded.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                        super.onAdLoaded();
                        mAdView.setVisibility(View.VISIBLE);

                    }
                });
            }else{
                AdSettings.addTestDevice(getString(R.string.test_device_id_fb)); //This is your test device Hashed Id

                Preferences.setBannerAdmob(getApplicationContext(), false);
                // The Facebook banner is built in code and appended to the container.
                com.facebook.ads.AdView facebookAdView = new com.facebook.ads.AdView(this, getString(R.string.banner_facebook), AdSize.BANNER_HEIGHT_50);
                adContainer.addView(facebookAdView);
                facebookAdView.loadAd();


            }

        }else{
            mAdView.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseuri;
        // The filter URI is used only for a non-empty term; a null or "" term falls back to the
        // full contact list.
        if (mSearchTerm != null && !mSearchTerm.equalsIgnoreCase("") && mSearchTerm.length() != 0) {
            baseuri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(mSearchTerm));
        } else {
            baseuri = ContactsContract.Contacts.CONTENT_URI;
        }
        final String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.CONTACT_STATUS, ContactsContract.Contacts.TIMES_CONTACTED, ContactsContract.Contacts.LAST_TIME_CONTACTED, ContactsContract.Contacts.STARRED,};
        // Excludes contacts without a phone number.
        final String select = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + "=1";
        // Localized collation keeps the name order consistent with the alphabetical sections for
        // the device locale.
        return new CursorLoader(getApplicationContext(), baseuri, projection, select, null,ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The loader owns the cursor. The adapter only swaps it in, and on reset drops its
        // reference before the loader closes it.
        mContactAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        mContactAdapter.swapCursor(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every keystroke, so each edit triggers a fresh query.
        mSearchTerm = s.toString();
        // Restart the loader with new search term
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * The handler is an inner class and holds a reference to the activity.
     */
    @SuppressLint("HandlerLeak")
    private class QueryHandler extends AsyncQueryHandler {
        private static final int TOKEN_CALL_CONTACT = 2;

        QueryHandler(ContentResolver cr) {
            super(cr);
        }


        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

            // Only TOKEN_CALL_CONTACT results are handled; any other token is ignored.
            switch (token) {
                case TOKEN_CALL_CONTACT:
                    // Get Contact Phone Number.
                    if (cursor.moveToFirst()) {
                        // Defaults to the first row's number, and the loop replaces it with a
                        // super-primary one if found. With rows A and B, where B is super primary,
                        // B is dialed; with no super primary, A is dialed.
                        String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));

                        // Check if the Phone Number is a Super Primary one.
                        do {
                            if ((cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY)) == 1)) {
                                number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                                break;
                            }
                        } while (cursor.moveToNext());

                        cursor.close();

                        // Encoding keeps characters such as spaces and # intact inside the tel:
                        // URI.
                        Uri uri = Uri.parse("tel:" + Uri.encode(number));
                        Intent it = new Intent(Intent.ACTION_CALL, uri);

                        // ACTION_CALL starts only when the CALL_PHONE check returns
                        // PERMISSION_GRANTED. Otherwise nothing is dialed and no message is shown.
                        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {}else{

                            startActivity(it);
                        }

                    } else {
                        // An empty result means the contact has no phone rows.
                        Toast.makeText(getApplicationContext(), "ContactDetail has no phone number", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
