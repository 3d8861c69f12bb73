/*
 * Builds name rows, first-letter sticky headers and section lookups like the plain contact
 * adapter, but on GroupingCursorAdapter: rows for which shouldBeGrouped reports true are drawn as
 * empty zero-size views. The cursor is supplied later through the base class, and its column 2
 * must hold the display name. getHeaderView takes its letter from getHeaderId, so both always
 * agree on a row's group.
 */
package com.valbedor.dialer.vault.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.stickylistheaders.StickyListHeadersAdapter;
import com.valbedor.dialer.vault.utils.GroupingCursorAdapter;

public class AdapterDialerContactList extends GroupingCursorAdapter implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * Public so other code can read the lookup key from this adapter's cursor; this class itself
     * reads only the name column.
     */
    public static final int COLUMN_LOOKUP_KEY = 1;
    public static final int COLUMN_DISPLAY_NAME = 2;
    private LayoutInflater inflater;
    private AlphabetIndexer mIndexer;

    public AdapterDialerContactList(Context context) {
        super(context, null, 0);
        inflater = LayoutInflater.from(context);
        mIndexer = new AlphabetIndexer(null, COLUMN_DISPLAY_NAME, context.getString(R.string.alphabet));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewCache viewCache = (ViewCache) view.getTag();
        if (viewCache == null) {
            return;
        }
        String displayName = cursor.getString(COLUMN_DISPLAY_NAME);
        if (displayName == null) {
            displayName = "";
        }
        viewCache.contactName.setText(displayName);
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the uppercased first character as a number; for example, "Omar" gives
        // 79. Null or empty names land in header 0 through the caught exception.
        char headerId;
        try {
            getCursor().moveToPosition(position);
            String firstLetter = getCursor().getString(COLUMN_DISPLAY_NAME).toUpperCase().subSequence(0, 1).toString();
            headerId = firstLetter.charAt(0);
        } catch (NullPointerException | StringIndexOutOfBoundsException e) {
            headerId = 0;
        }
        return headerId;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        getCursor().moveToPosition(position);
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.contact_list_header_item, parent, false);
            holder.text = convertView.findViewById(R.id.txt_contact_latter);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The same letter as the row's header id; a row with no name has id 0 and an empty header.
        long headerId = getHeaderId(position);
        String headerText = headerId == 0 ? "" : "" + (char) headerId;

        holder.text.setText(headerText);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return mIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int section) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // With no cursor yet, every position is in section 0; a NullPointerException from the
        // indexer also maps to 0.
        if (getCursor() == null) {
            return 0;
        }
        try {
            return mIndexer.getSectionForPosition(position);
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Grouped rows get a 0 by 0 placeholder with no ViewCache tag, so bindView returns early
        // and the row takes no space in the list.
        if (shouldBeGrouped(cursor)) {
            View v = new View(context);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, 0);
            v.setLayoutParams(params);
            return v;
        }
        // Normal rows inflate the contact layout and are tagged with a ViewCache for bindView.
        View view = LayoutInflater.from(context).inflate(R.layout.contact_list_item, null);
        view.setTag(new ViewCache(view));
        return view;
    }

    private class HeaderViewHolder {
        TextView text;
    }

    /**
     * Holds the name view found once per inflated row, so binding does not search the layout
     * again.
     */
    private class ViewCache {
        final TextView contactName;

        ViewCache(View base) {
            contactName = base.findViewById(R.id.txt_contact_name);
        }
    }
}
