/*
 * Shows the device call log in a swipeable list with All and Missed tabs. Each tab has its own
 * loader ID, which onCreateLoader turns into a CursorLoader query, and each loaded cursor is
 * swapped into mCallLogAdapter. A tab switch destroys the other tab's loader and restarts the
 * chosen one. Edit toggles the adapter between modes 0 and 1 and shows Clear, which deletes all or
 * only missed calls after confirmation. A swipe deletes one call by _ID; a tap dials the number
 * with ACTION_CALL.
 */
package com.valbedor.dialer.vault.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.adapters.CallLogAdapter;
import com.valbedor.dialer.vault.other.AsyncContactNameLoader;

import info.hoang8f.android.segmented.SegmentedGroup;

public class FragmentCallLog extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener
{

    /**
     * Loader IDs; the LoaderManager passes them back to onCreateLoader as groupSelected.
     */
    public static final int ALL_CALL = 0;
    public static final int MISSED_CALL = 1;

    private SwipeMenuListView CallLogList;
    private AlertDialog.Builder alert_ask_clear;
    private AsyncContactNameLoader mAsyncContactNameLoader;
    private CallLogAdapter mCallLogAdapter;
    private RadioButton GroupAll;
    /**
     * The host activity, set at the start of onCreateView and used as context throughout.
     */
    private Activity mContext;
    private TextView txt_edit;
    private TextView txt_clear;

    /**
     * A null or empty number shows a toast and places no call.
     */
    private void callNumberAndFinish(CharSequence number) {
        if ((number == null) || (number.length() == 0)) {
            Toast.makeText(mContext, "ContactDetail has no phone number", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        Uri uri = Uri.parse("tel:" + Uri.encode(number.toString()));

        startActivity(new Intent(Intent.ACTION_CALL, uri));

    }
    /**
     * Converts 70dp to pixels for the swipe button width; at density 2.0 that is 140px, and the
     * cast truncates any fraction.
     */
    private int dp2px() {
        return (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                70,
                this.getResources().getDisplayMetrics());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int groupSelected, Bundle bundle) {

        // Column order matters: the adapter reads by index (COLUMN_NUMBER), and swipe delete reads
        // column 0 as _ID.
        String[] projection = new String[] {
                CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
                CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.NEW, CallLog.Calls.TYPE
        };

        // An ID other than the two constants returns null.
        Loader<Cursor> cursorLoader = null;
        switch (groupSelected)
        {

            case ALL_CALL:
                cursorLoader =  new CursorLoader(mContext, CallLog.Calls.CONTENT_URI, projection,
                        null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
                break;
            case MISSED_CALL:
                // The selection matches missed calls only; it is built from a constant, so no
                // argument array is needed.
                cursorLoader = new CursorLoader(mContext, CallLog.Calls.CONTENT_URI, projection,
                        CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE, null,
                        CallLog.Calls.DEFAULT_SORT_ORDER);

                break;

        }

        return cursorLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();
        View v = inflater.inflate(R.layout.dialer_fragment_call_log, container, false);

        CallLogList = v.findViewById(R.id.CallLogListView);
        SegmentedGroup groupType = v.findViewById(R.id.GroupType);
        txt_edit = v.findViewById(R.id.txt_call_log_edit);
        txt_clear = v.findViewById(R.id.txt_call_log_clear);
        // One name loader per view, quit in onDestroyView.
        mAsyncContactNameLoader = new AsyncContactNameLoader(mContext, "Unknown");

        GroupAll = v.findViewById(R.id.GroupAll);


        // ALL_CALL matches the initially selected tab.
        getLoaderManager().initLoader(ALL_CALL, null, this);
        CallLogList.setOnItemClickListener(this);


        SwipeMenuCreator creator = new SwipeMenuCreator()
        {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        mContext.getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                        0x25)));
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


        CallLogList.setMenuCreator(creator);
        CallLogList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the "Delete" item; column 0 is _ID. The loader then drops the row.
                String callId = ((Cursor) mCallLogAdapter.getItem(position)).getString(0);
                // Deletes by _ID with a bound argument; the provider change makes the active
                // loader reload.
                mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?", new String[]{callId});
                return false;
            }
        });

        // Mode 0 is the adapter used outside edit mode; the Edit handler switches to mode 1.
        mCallLogAdapter = new CallLogAdapter(mContext, mAsyncContactNameLoader,0);
        CallLogList.setAdapter(mCallLogAdapter);
        groupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedID) {

                // Switching tabs leaves edit mode: drops the Done label, hides Clear and the rows'
                // delete buttons.
                if (txt_edit.getText().toString().equalsIgnoreCase("Done"))
                {
                    txt_edit.setText("Edit");
                    txt_clear.setVisibility(View.GONE);
                    // The new adapter has no cursor; the restart below delivers one through
                    // onLoadFinished.
                    mCallLogAdapter = new CallLogAdapter(mContext, mAsyncContactNameLoader,0);
                    CallLogList.setAdapter(mCallLogAdapter);
                }

                // The other tab's loader goes, or its reload after a change would refill this list.
                getLoaderManager().destroyLoader(checkedID == R.id.GroupAll ? MISSED_CALL : ALL_CALL);
                if (checkedID == R.id.GroupAll) {
                    getLoaderManager().restartLoader(ALL_CALL, null, FragmentCallLog.this);
                } else {
                    getLoaderManager().restartLoader(MISSED_CALL, null, FragmentCallLog.this);
                }
            }
        });
        txt_clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears the calls of the tab shown: every call on All, the missed ones on Missed.
                final boolean all = GroupAll.isChecked();
                alert_ask_clear = new AlertDialog.Builder(mContext);
                alert_ask_clear.setMessage(all ? "Clear all calls?" : "Clear missed calls?");
                alert_ask_clear.setPositiveButton("Clear", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // A null selection deletes every call; otherwise TYPE=? bound to
                        // MISSED_TYPE deletes only missed calls.
                        mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, all ? null : CallLog.Calls.TYPE + "=?",
                                all ? null : new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE)});
                    }
                });
                alert_ask_clear.setNegativeButton("Cancel", null);
                alert_ask_clear.show();
            }
        });
        txt_edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The button's label doubles as the edit-mode flag, compared without regard to
                // case.
                if (txt_edit.getText().toString().equalsIgnoreCase("Edit"))
                {
                    // The new adapter starts empty; restarting the current tab's loader refills it
                    // through onLoadFinished.
                    mCallLogAdapter = new CallLogAdapter(mContext, mAsyncContactNameLoader,1);

                    if(GroupAll.isChecked())
                    {
                        getLoaderManager().restartLoader(ALL_CALL, null, FragmentCallLog.this);
                    }
                    else
                    {
                        getLoaderManager().restartLoader(MISSED_CALL, null, FragmentCallLog.this);
                    }

                    txt_clear.setVisibility(View.VISIBLE);
                    txt_edit.setText("Done");
                }
                else
                {
                    txt_clear.setVisibility(View.GONE);
                    txt_edit.setText("Edit");
                    mCallLogAdapter = new CallLogAdapter(mContext, mAsyncContactNameLoader,0);

                    if(GroupAll.isChecked())
                    {
                        getLoaderManager().restartLoader(ALL_CALL, null, FragmentCallLog.this);
                    }
                    else
                    {
                        getLoaderManager().restartLoader(MISSED_CALL, null, FragmentCallLog.this);
                    }
                }
                // Both branches create a new adapter, so it is attached here once.
                CallLogList.setAdapter(mCallLogAdapter);

            }
        });
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) mCallLogAdapter.getItem(position);

        String number = cursor.getString(CallLogAdapter.COLUMN_NUMBER);//call log "number" column


        // Empty numbers and the literal "-1" are ignored, so such a tap does nothing.
        if (!TextUtils.isEmpty(number) && !TextUtils.equals("-1", number)) {
            // Reads the number again, this time by column name.
            callNumberAndFinish(cursor.getString(cursor
                    .getColumnIndex(CallLog.Calls.NUMBER)));

        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        mCallLogAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's cursor when the loader releases it, so the list never reads a
        // released cursor.
        mCallLogAdapter.swapCursor(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView makes a new loader, with its own thread, for each view.
        mAsyncContactNameLoader.quit();
    }

    @Override
    public void onResume() {
        // Rebinds the visible rows without requerying.
        mCallLogAdapter.notifyDataSetChanged();
        super.onResume();
    }
}
