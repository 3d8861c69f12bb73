/*
 * Binds call-log cursor rows into list items that show a contact name, the number, a relative date
 * and a call-type style, with a delete button in one mode. Each row's name comes from
 * AsyncContactNameLoader, and the number is kept as a view tag so a late answer only lands on the
 * row still showing that number. Tapping the info icon starts a two-step async lookup in
 * QueryHandler: number to lookup key, then lookup key to contact data. It ends in a contact view
 * or an add-contact screen. newView inflates each row with a ViewCache tag, which bindView reads
 * back.
 */
package com.valbedor.dialer.vault.adapters;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.other.AsyncContactNameLoader;

import java.util.ArrayList;

public class CallLogAdapter extends CursorAdapter {

    /**
     * These are positions in the cursor's projection, not names, so the query feeding this adapter
     * must put the number at 1, the date at 3 and the call type at 6, with the call _ID at 0.
     */
    public static final int COLUMN_NUMBER = 1;
    private static final int COLUMN_DATE = 3;
    private static final int COLUMN_TYPE = 6;

    /**
     * Loaded once in the constructor and shared by every outgoing-call row.
     */
    private final Drawable mOutgoingDrawable;

    private AsyncContactNameLoader mAsyncContactNameLoader;
    /**
     * One LayoutParams instance, built in the constructor, is applied to the date view of every
     * row when flag is 1.
     */
    private RelativeLayout.LayoutParams lp;
    /**
     * A value of 1 selects the delete mode in bindView; any other value keeps the call-type icon
     * visible.
     */
    private int flag;
    private Context ctx;

    /**
     * AsyncQueryHandler delivers onQueryComplete on the thread that created it, here the one
     * handling the click. The token routes each result to its step, and the cookie carries that
     * step's input: the number or the lookup key.
     */
    @SuppressLint("HandlerLeak")
    private class QueryHandler extends AsyncQueryHandler {

        private static final int TOKEN_SHOW_CONTACT_FOR_NUMBER = 3;
        private static final int TOKEN_SHOW_CONTACT_FOR_LOOKUP_KEY = 4;

        QueryHandler(ContentResolver cr) {
            super(cr);
        }


        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            switch (token) {
                case TOKEN_SHOW_CONTACT_FOR_NUMBER: {
                    // No PhoneLookup row means the number belongs to no contact, so the user is
                    // sent to add it; the cookie is the number passed by showContactForNumber.
                    if (!c.moveToFirst()) {
                        // No Contacts
                        addPhoneNumber((String) cookie);
                        c.close();
                    } else {
                        // Column 0 is LOOKUP_KEY, the only column projected by
                        // showContactForNumber; it starts the second query.
                        String lookupKey = c.getString(0);
                        c.close();

                        showContactForLookupKey(lookupKey);
                    }

                    break;
                }
                case TOKEN_SHOW_CONTACT_FOR_LOOKUP_KEY: {
                    // A lookup key with no phone or email rows ends the flow without any message.
                    if (!c.moveToFirst()) {
                        c.close();
                        return;
                    }

                    ArrayList<String> phones = new ArrayList<>(c.getCount());
                    ArrayList<Integer> phoneTypes = new ArrayList<>(c.getCount());
                    ArrayList<String> emails = new ArrayList<>(c.getCount());
                    do {
                        // Indexes follow the showContactForLookupKey projection: 1 is MIMETYPE, 2
                        // is DATA1, 3 is DATA2. The selection admits only phone and email rows, so
                        // any row that is not a phone row is an email.
                        final String mimeType = c.getString(1);
                        if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            phones.add(c.getString(2));
                            phoneTypes.add(c.getInt(3));
                        } else {
                            emails.add(c.getString(2));
                        }
                    } while (c.moveToNext());
                    c.close();

                    // Here the cookie is the lookup key. lookupContact queries the contacts
                    // provider to resolve it, so the intent is built and started on a worker
                    // thread.
                    final Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, (String) cookie);
                    new Thread() {
                        public void run() {
                            try {
                                ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                                        ContactsContract.Contacts.lookupContact(ctx.getContentResolver(), lookupUri)));
                            } catch (final ActivityNotFoundException e) {
                                // This thread has no looper: the toast is shown from the main one.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        Toast.makeText(ctx, "No contact view found", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }.start();
                }
            }
        }

        /**
         * First step: asks PhoneLookup for the lookup key of the contact matching the number.
         * Uri.encode keeps characters such as "#" from breaking the filter path.
         */
        void showContactForNumber(String number) {
            startQuery(TOKEN_SHOW_CONTACT_FOR_NUMBER, number, Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), new String[]{ContactsContract.PhoneLookup.LOOKUP_KEY}, null, null, null);
        }

        void showContactForLookupKey(String lookupKey) {
            // Second step: fetches the contact's phone and email data rows by lookup key. Ordering
            // by MIMETYPE descending puts the phone_v2 rows before the email_v2 rows.
            startQuery(TOKEN_SHOW_CONTACT_FOR_LOOKUP_KEY, lookupKey, ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Contacts.DISPLAY_NAME_PRIMARY, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,}, ContactsContract.Data.LOOKUP_KEY + "=? AND (" + ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?)", new String[]{lookupKey, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE}, ContactsContract.Data.MIMETYPE + " DESC");
        }
    }

    /**
     * Asks the contacts app to show or create a contact for a tel: URI. If no activity handles
     * that, it falls back to an insert screen with the number prefilled; a failure of the fallback
     * is not caught and reaches the caller.
     */
    private void addPhoneNumber(String number) {
        try {
            Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + number));
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
            ctx.startActivity(intent);
        }
    }

    /**
     * Holds a row's child views, found once in newView and reused on each bind.
     */
    private class ViewCache {

        final TextView contactName;
        TextView contactDate, contactInformation;
        final ImageView ImgInfo;
        ImageButton ImgDelete;
        final ImageView contactOverlayImage;

        ViewCache(View view) {
            this.contactName = view.findViewById(R.id.txt_call_log_contact_name);
            this.contactDate = view.findViewById(R.id.txt_call_log_contact_date);
            this.contactInformation = view.findViewById(R.id.txt_call_log_contact_number);
            this.ImgDelete = view.findViewById(R.id.img_call_log_delete);
            this.ImgInfo = view.findViewById(R.id.img_call_log_info);
            this.contactOverlayImage = view.findViewById(R.id.img_call_log_out);
        }
    }

    /**
     * Starts with a null cursor and flags 0, so rows appear only once a cursor is supplied later
     * through CursorAdapter.
     */
    public CallLogAdapter(final Context ctx, final AsyncContactNameLoader asyncContactNameLoader, int flag) {
        super(ctx, null, 0);
        this.ctx = ctx;
        this.mAsyncContactNameLoader = asyncContactNameLoader;
        this.mOutgoingDrawable = ContextCompat.getDrawable(ctx, R.drawable.out_call);

        this.flag = flag;

        // Right-aligned and vertically centered, with a 30-pixel right margin; moves the date to
        // the row's right edge in delete mode.
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 30, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        final ViewCache viewCache = (ViewCache) view.getTag();
        // Views not made by newView carry no ViewCache and are left unchanged.
        if (viewCache == null) return;

        final String number = cursor.getString(COLUMN_NUMBER);
        // Column 0 is the call's _ID, which the delete button removes.
        final String callId = cursor.getString(0);

        // The tag records which number this row shows now; with view recycling, the row may be
        // rebound to another number before the name loads.
        viewCache.contactName.setTag(number);

        // Whatever loadNameForNumber returns is shown at once. The callback may later overwrite
        // it, but only if the tag still equals the number it was loaded for.
        String name = mAsyncContactNameLoader.loadNameForNumber(number, new AsyncContactNameLoader.NameCallback() {
            @Override
            public void nameLoaded(String loadedName, String loadedNumber) {
                if (loadedNumber.equals(viewCache.contactName.getTag())) {
                    viewCache.contactName.setText(loadedName);
                }
            }
        });

        viewCache.contactName.setText(name);

        long date = cursor.getLong(COLUMN_DATE);
        // A zero timestamp shows "not contacted"; any other value shows a span relative to now,
        // such as "5 minutes ago".
        viewCache.contactDate.setText(date == 0L ? "not contacted" : DateUtils.getRelativeTimeSpanString(date));

        // Numbers that are "-1" or empty show as blank, and the info click below skips them too.
        viewCache.contactInformation.setText(TextUtils.equals(number, "-1") || TextUtils.isEmpty(number) ? "" : number);

        // Display call type icon
        final int type = cursor.getInt(COLUMN_TYPE);

        // Delete mode hides the call-type and info icons, shows the delete button and pins the
        // date to the right using the shared lp.
        if (flag == 1) {
            viewCache.contactOverlayImage.setVisibility(View.GONE);
            viewCache.ImgInfo.setVisibility(View.GONE);
            viewCache.ImgDelete.setVisibility(View.VISIBLE);
            viewCache.contactDate.setLayoutParams(lp);
        } else {
            viewCache.contactOverlayImage.setVisibility(View.VISIBLE);
        }

        // Each click builds a new QueryHandler, and the lookup runs only for real numbers, so "-1"
        // or an empty number does nothing.
        viewCache.ImgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // creating instance of query handler to handle async queries
                final QueryHandler queryHandler;
                queryHandler = new QueryHandler(ctx.getContentResolver());
                if (!TextUtils.isEmpty(number) && !TextUtils.equals("-1", number)) {
                    queryHandler.showContactForNumber(number);
                }
            }
        });

        viewCache.ImgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes this one call from the system call log by the _ID captured at bind time;
                // this needs the call-log write permission.
                ctx.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?", new String[]{callId});
            }
        });

        // Incoming and outgoing rows use black text and differ only by the outgoing icon; missed
        // rows get red text and no icon. Any other type changes neither, so the row keeps what its
        // previous bind set.
        switch (type) {
            case CallLog.Calls.INCOMING_TYPE:
                viewCache.contactOverlayImage.setImageDrawable(null);
                viewCache.contactName.setTextColor(Color.parseColor("#000000"));
                viewCache.contactInformation.setTextColor(Color.parseColor("#000000"));
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                viewCache.contactOverlayImage.setImageDrawable(mOutgoingDrawable);
                viewCache.contactName.setTextColor(Color.parseColor("#000000"));
                viewCache.contactInformation.setTextColor(Color.parseColor("#000000"));
                break;
            case CallLog.Calls.MISSED_TYPE:
                viewCache.contactOverlayImage.setImageDrawable(null);
                viewCache.contactName.setTextColor(Color.parseColor("#FF2C3D"));
                viewCache.contactInformation.setTextColor(Color.parseColor("#FF2C3D"));
                break;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the layout root's layout_ attributes are not applied; the
        // list supplies its own params.
        final View v = inflater.inflate(R.layout.calllog_list_item, null);

        // Stores the child-view lookups for bindView, which returns early when this tag is
        // missing.
        v.setTag(new ViewCache(v));
        return v;
    }
}
