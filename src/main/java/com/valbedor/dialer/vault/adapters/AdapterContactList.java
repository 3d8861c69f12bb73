/*
 * Cursor-backed list adapter that puts each contact's display name into a row and groups rows
 * under sticky headers keyed by the name's first letter. It starts with no cursor, so the caller
 * must swap one in, with the name in column 2, before rows, headers or lookups work. getHeaderId
 * supplies the letter that getHeaderView shows, and the string overload of getPositionForSection
 * scans the cursor to find where a letter starts.
 */
package com.valbedor.dialer.vault.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.stickylistheaders.StickyListHeadersAdapter;

public class AdapterContactList extends CursorAdapter implements StickyListHeadersAdapter, SectionIndexer {

    private LayoutInflater inflater;
    /**
     * Every read of the name in this adapter goes through this index.
     */
    private int COLUMN_DISPLAY_NAME = 2;
    private AlphabetIndexer mIndexer;

    public AdapterContactList(Context context) {
        super(context, null, 0);
        inflater = LayoutInflater.from(context);
        // The indexer is created without a cursor; its section labels come from the alphabet
        // string resource.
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
        char headerId;
        try {
            // Returns the uppercased first character as a number; for example, "maria" gives 'M',
            // which is 77. A null or empty name throws inside the try and yields 0.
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

    /**
     * Linear scan for the first row whose name starts with the letter, ignoring case; "#" maps to
     * the top and -1 means no match. For example, names Anna and bob with section "B" return 1.
     * The scan moves the shared cursor and leaves it on the last row checked.
     */
    public int getPositionForSection(String section) {
        if (section.equals("#")) {
            return 0;
        }
        String displayName;
        for (int i = 0; i < this.getCount(); i++) {
            getCursor().moveToPosition(i);
            displayName = getCursor().getString(COLUMN_DISPLAY_NAME);
            if (displayName == null) {
                displayName = "";
            }
            if (displayName.isEmpty()) {
                continue;
            }
            String firstLetter = "" + displayName.toString().toUpperCase().charAt(0);
            if (firstLetter.equalsIgnoreCase(section)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // With no cursor there is nothing to index, so every position maps to section 0.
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
        // Each row carries a ViewCache tag; bindView skips any view without one.
        View view = LayoutInflater.from(context).inflate(R.layout.contact_list_item, null);
        view.setTag(new ViewCache(view));
        return view;
    }

    private class HeaderViewHolder {
        TextView text;
    }

    private class ViewCache {
        final TextView contactName;

        ViewCache(View base) {
            contactName = base.findViewById(R.id.txt_contact_name);
        }
    }
}
