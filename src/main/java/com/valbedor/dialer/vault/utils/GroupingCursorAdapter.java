package com.valbedor.dialer.vault.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.CursorAdapter;

/**
 * A CursorAdapter over contact rows where one contact may come back several times in a row (one
 * row per phone number). shouldBeGrouped tells a subclass which rows repeat the contact of the row
 * before; the subclass shows those as hidden placeholders. Hidden and shown rows have their own view
 * types, so a placeholder is never recycled for a shown row or the other way round.
 */
public abstract class GroupingCursorAdapter extends CursorAdapter {

    private static final int VIEW_TYPE_SHOWN = 0;
    private static final int VIEW_TYPE_GROUPED = 1;

    public GroupingCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    /**
     * True when the row the cursor is on has the same contact (lookup key) as the row before it.
     * The first row is never grouped. The cursor is left on the row it was on.
     */
    protected boolean shouldBeGrouped(Cursor cursor) {
        int position = cursor.getPosition();
        int column = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
        if (position <= 0 || column < 0) {
            return false;
        }
        String key = cursor.getString(column);
        cursor.moveToPosition(position - 1);
        String previousKey = cursor.getString(column);
        cursor.moveToPosition(position);
        return key != null && key.equals(previousKey);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        if (cursor == null || !cursor.moveToPosition(position)) {
            return VIEW_TYPE_SHOWN;
        }
        return shouldBeGrouped(cursor) ? VIEW_TYPE_GROUPED : VIEW_TYPE_SHOWN;
    }
}
