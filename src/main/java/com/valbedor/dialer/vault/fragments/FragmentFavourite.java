/*
 * Lists the user's starred contacts and lets the user add, remove and call them. Loader 0 queries
 * contacts with STARRED = 1, sorted by name, and each result is swapped into the adapter. The add
 * icon opens ContactPickerActivity for a result, and onActivityResult stars the returned contact
 * id. Swiping a row and tapping Delete sets STARRED back to 0. Because CursorLoader watches the
 * queried URI, both updates show up in the list once the provider reports the change. Tapping a
 * row passes its lookup key to QueryHandler, which looks up the contact's phone numbers off the
 * main thread and calls the chosen one.
 */
package com.valbedor.dialer.vault.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.activity.ContactPickerActivity;
import com.valbedor.dialer.vault.adapters.AdapterFavouriteList;
import com.valbedor.dialer.vault.other.AsyncContactImageLoader;

public class FragmentFavourite extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private Activity mContext;

    private AdapterFavouriteList mContactsAdapter;
    /**
     * Created in onCreateView; it must exist before any row tap, because callContactAndFinish
     * forwards to it.
     */
    private QueryHandler mQueryHandler;
    /**
     * Passed to startActivityForResult, and matched here so only the picker's reply stars a
     * contact.
     */
    private final int REQUEST_CODE_PICK_CONTACT = 123;


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a result other than RESULT_OK, so nothing is changed.
        if (requestCode == REQUEST_CODE_PICK_CONTACT && resultCode == Activity.RESULT_OK) {
            // The picker returns the contact's _ID as a string under the "contactid" key.
            String contactID = data.getStringExtra("contactid");
            ContentValues values = new ContentValues(1);
            values.put(ContactsContract.Contacts.STARRED, 1);
            // The id is appended straight into the selection, e.g. "42" becomes "_id=42", which
            // matches exactly one aggregate contact.
            String where = ContactsContract.Contacts._ID + "=" + contactID;
            ContentResolver cr = mContext.getContentResolver();
            // The update runs synchronously on the calling thread; the loader then reloads and the
            // new favourite appears.
            cr.update(ContactsContract.Contacts.CONTENT_URI, values, where, null);
        }
    }


    public Loader<Cursor> onCreateLoader(int id,  Bundle args) {
        Uri contactUri;

        // Always uses the full contact URI, because this list has no search filter.
        contactUri = ContactsContract.Contacts.CONTENT_URI;

        // The order of these columns matters: the swipe handler reads _ID as column 0, and the
        // adapter's COLUMN_LOOKUP_KEY is an index into this projection.
        String[] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.CONTACT_STATUS,
                ContactsContract.Contacts.TIMES_CONTACTED,
                ContactsContract.Contacts.LAST_TIME_CONTACTED,
                ContactsContract.Contacts.STARRED
        };

        // Restricts the list to starred contacts.
        String where = ContactsContract.Contacts.STARRED + "=1";
        String sortOrderStatus = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        return new CursorLoader(mContext, contactUri, projection, where, null, sortOrderStatus);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set first, because the drawable lookup, the image loader, the adapter and onCreateLoader
        // all use it.
        mContext = getActivity();

        View viewFrgment = inflater.inflate(R.layout.dialer_fragment_favourite, container, false);


        SwipeMenuListView contactList = viewFrgment.findViewById(R.id.ContactFavListView);

        ImageView add_contact = viewFrgment.findViewById(R.id.img_contact_add);


        // Default contact image, passed to the image loader.
        final Drawable placeholder = ContextCompat.getDrawable(mContext, R.drawable.ic_contact_unknown);
        AsyncContactImageLoader asyncFetcher = new AsyncContactImageLoader(mContext, placeholder);

        getLoaderManager().initLoader(0, null, this);

        mContactsAdapter = new AdapterFavouriteList(mContext, asyncFetcher);
        contactList.setAdapter(mContactsAdapter);
        mQueryHandler = new QueryHandler(mContext.getContentResolver());


        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The tapped position is used as the row index into the adapter's current cursor.
                Cursor cursor = mContactsAdapter.getCursor();
                cursor.moveToPosition(position);

                String lookupKey = cursor.getString(AdapterFavouriteList.COLUMN_LOOKUP_KEY);
                callContactAndFinish(lookupKey);
            }
        });


        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Every swiped row gets a single red "Delete" item, which is index 0 in the click
            // handler.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        mContext.getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px());
                // set item title
                deleteItem.setTitle("Delete");
                // set item title fontsize
                deleteItem.setTitleSize(16);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };

        contactList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item, Delete.
                switch (index) {
                    case 0:
                        // getItem returns the adapter's cursor at that row, and column 0 is _ID in
                        // the loader's projection.
                        String contactid = ((Cursor) mContactsAdapter.getItem(position)).getString(0);
                        ContentValues values = new ContentValues(1);
                        // Deleting only unstars the contact; the contact itself stays in the
                        // address book.
                        values.put(ContactsContract.Contacts.STARRED, 0);
                        String where = ContactsContract.Contacts._ID + "=" + contactid;
                        ContentResolver cr = mContext.getContentResolver();
                        cr.update(ContactsContract.Contacts.CONTENT_URI, values, where, null);

                        break;
                }

                // Returning false lets the swipe menu close after the tap.
                return false;
            }
        });

        // Without a creator, rows would have no swipe menu to open.
        contactList.setMenuCreator(creator);


        add_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentContactPicker = new Intent(mContext, ContactPickerActivity.class);
                // Started from the fragment rather than the activity, so the result comes back to
                // this fragment's onActivityResult.
                startActivityForResult(intentContactPicker, REQUEST_CODE_PICK_CONTACT);
                // Makes the picker slide in from above.
                mContext.overridePendingTransition(R.anim.slide_from_up, R.anim.slide_to_down);

            }
        });

        return viewFrgment;
    }

    /**
     * Forwards the tap to the handler, which runs the phone query asynchronously.
     */
    private void callContactAndFinish(final String lookupKey) {
        mQueryHandler.callContactAndFinish(lookupKey);

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mContactsAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mContactsAdapter.swapCursor(null);
    }

    @SuppressLint("HandlerLeak")
    private class QueryHandler extends AsyncQueryHandler {
        private static final int TOKEN_CALL_CONTACT = 2;

        QueryHandler(ContentResolver cr) {
            super(cr);
        }

        void callContactAndFinish(final String lookupKey) {
            // Queries the Phone data rows that share the contact's lookup key, with all columns
            // and no sort order; the cursor is delivered to onQueryComplete on the thread that
            // created this handler, here the UI thread.
            startQuery(TOKEN_CALL_CONTACT, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.Contacts.LOOKUP_KEY + "=?", new String[]{lookupKey}, null);

        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            switch (token) {
                case TOKEN_CALL_CONTACT: {
                    // With no rows the contact has no number, and only a toast is shown.
                    if (c.moveToFirst()) {
                        // The first row's number is the fallback. The loop replaces it with the
                        // first row whose IS_SUPER_PRIMARY is 1, e.g. flags 0,0,1 choose the third
                        // row.
                        String phoneNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        do {
                            if (c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY)) == 1) {
                                phoneNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                break;
                            }
                        }
                        while (c.moveToNext());
                        // The number is already copied out, so the cursor is closed before the
                        // call starts.
                        c.close();
                        Uri uri = Uri.parse("tel:" + Uri.encode(phoneNumber));
                        Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        startActivity(intent);
                    } else {
                        // The cursor is closed on this branch too, so neither outcome leaves it
                        // open.
                        c.close();
                        Toast.makeText(mContext, "ContactDetail has no phone number", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    }


    /**
     * Converts a fixed 70dp to pixels using the display density, e.g. density 2.0 gives 140 and
     * density 1.5 gives 105; the int cast drops any fraction.
     */
    private int dp2px() {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 70, getResources()
                        .getDisplayMetrics());
    }

}
