/*
 * Shows the device's contacts that have a phone number in a sticky-header list sorted by display
 * name, and re-queries them as the user types in the search box. Each edit stores the text in
 * mSearchTerm and restarts loader 0. onCreateLoader reads that term to choose between the
 * provider's filter URI and the full contact URI, and onLoadFinished hands the result to the
 * adapter. A side-bar letter scrolls the list, tapping a row opens ContactInfoActivity for that
 * contact, and the add icon opens the platform's new-contact screen.
 */
package com.valbedor.dialer.vault.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.activity.ContactInfoActivity;
import com.valbedor.dialer.vault.adapters.AdapterContactList;
import com.valbedor.dialer.vault.stickylistheaders.StickyListHeadersListView;
import com.valbedor.dialer.vault.view.SideBar;

public class FragmentContact extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher {
    /**
     * Assigned from getActivity() in onCreateView, so it is null until the view is created; the
     * loader, adapter, toasts and intents all depend on it.
     */
    private Activity mContext;

    private AdapterContactList mContactAdapter;
    private StickyListHeadersListView contactList;

    /**
     * Stays null until the first edit, which makes onCreateLoader query every contact.
     */
    private String mSearchTerm;




    @Override
    public void afterTextChanged(Editable s) {
        mSearchTerm = s.toString();
        // restartLoader drops the running query and calls onCreateLoader again, so the new term
        // takes effect; initLoader would keep reusing the existing loader and its old URI.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public Loader<Cursor> onCreateLoader(int id,  Bundle args) {
        Uri contactUri;
        // A null or empty term falls through to the unfiltered URI. For example, typing "ann"
        // queries the filter URI ending in "ann", and clearing the box goes back to the full list.
        if (mSearchTerm != null && !mSearchTerm.equalsIgnoreCase("") && mSearchTerm.length() != 0) {
            // Uri.encode escapes characters such as spaces or '/', so the whole term stays one
            // path segment of the filter URI.
            contactUri = android.net.Uri.withAppendedPath(
                    ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(mSearchTerm));
        } else {
            contactUri = ContactsContract.Contacts.CONTENT_URI;
        }
        String[] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.CONTACT_STATUS,
                ContactsContract.Contacts.TIMES_CONTACTED,
                ContactsContract.Contacts.LAST_TIME_CONTACTED,
                ContactsContract.Contacts.STARRED
        };

        // Holds in both branches, so the search never returns contacts without a number.
        String where = ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";
        // COLLATE LOCALIZED orders names by the device locale's collation rules rather than by raw
        // character codes.
        String sortOrderStatus = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        return new CursorLoader(mContext, contactUri, projection, where, null, sortOrderStatus);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.dialer_fragment_contact, container, false);

        // Must run before initLoader, because onCreateLoader passes mContext to the CursorLoader.
        mContext = getActivity();

        contactList = viewFragment.findViewById(R.id.ContactListView);
        EditText contactsearch = viewFragment.findViewById(R.id.txtbx_search);
        ImageView add_contact = viewFragment.findViewById(R.id.img_contact_add);
        SideBar sideBar = viewFragment.findViewById(R.id.sideBar);

        new QueryHandler(mContext.getContentResolver());

        contactsearch.addTextChangedListener(this);

        // Creates loader 0 through onCreateLoader, or reconnects to it if it already exists; its
        // cursor arrives in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);

        mContactAdapter = new AdapterContactList(mContext);

        contactList.setAdapter(mContactAdapter);


        add_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_INSERT on the Contacts URI asks a contacts app to open its editor for
                    // a new contact; if no app handles it, the catch below shows a toast instead.
                    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                    startActivity(intent);
                } catch (ActivityNotFoundException anf) {
                    Toast.makeText(mContext, "Add contact is not support please try default contactbook to add new contact", Toast.LENGTH_SHORT).show();
                }
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched label is used as the section key, and a
                // -1 result leaves the list where it is.
                int position = mContactAdapter.getPositionForSection("" + s.charAt(0));
                if (position != -1) {
                    contactList.setSelection(position);
                }
            }
        });


        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Cursor cursor = mContactAdapter.getCursor();
                // The clicked position is used directly as the row index into the adapter's
                // current cursor.
                cursor.moveToPosition(position);
                Intent intentContactInfo = new Intent(mContext, ContactInfoActivity.class);
                // Columns are looked up by name, so the extras do not depend on the order of the
                // projection.
                String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                intentContactInfo.putExtra("lookupkey", lookupKey);
                intentContactInfo.putExtra("name", name);
                intentContactInfo.putExtra("contactid", cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
                startActivity(intentContactInfo);
                // Called right after startActivity so the new screen slides in from the right.
                mContext.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });


        return viewFragment;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each new result replaces the adapter's cursor, so the list redraws after every search or
        // provider change.
        mContactAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Removes the adapter's reference before the loader releases its cursor.
        mContactAdapter.swapCursor(null);
    }

    @SuppressLint("HandlerLeak")
    private class QueryHandler extends AsyncQueryHandler {
        /**
         * Tags the phone-number query so onQueryComplete can tell which result has arrived.
         */
        private static final int TOKEN_CALL_CONTACT = 2;

        QueryHandler(ContentResolver cr) {
            super(cr);
        }


        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            switch (token) {
                case TOKEN_CALL_CONTACT: {
                    // Uses the first row's number as a fallback, then scans for a row with
                    // IS_SUPER_PRIMARY = 1 and stops at the first one. For example, rows A(0),
                    // B(1), C(0) give B; if every flag is 0, A is used.
                    if (c.moveToFirst()) {
                        String phoneNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        do {
                            if (c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY)) == 1) {
                                phoneNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                break;
                            }
                        }
                        while (c.moveToNext());
                        c.close();
                        // Encoding keeps characters such as '#' and spaces from breaking the tel:
                        // URI.
                        Uri uri = Uri.parse("tel:" + Uri.encode(phoneNumber));
                        // ACTION_CALL places the call directly rather than opening the dialer, and
                        // the platform requires the CALL_PHONE permission for it.
                        Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "ContactDetail has no phone number", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    }

}
