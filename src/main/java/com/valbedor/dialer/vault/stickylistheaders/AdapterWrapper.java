package com.valbedor.dialer.vault.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * The adapter the inner list really shows. Every row is the wrapped adapter's item view, with the
 * wrapped adapter's header view above it when the row is the first of its header group. Rows are
 * never added, so list positions, ids and click positions are the wrapped adapter's own.
 */
class AdapterWrapper extends BaseAdapter implements StickyListHeadersAdapter {

    private final Context mContext;
    final StickyListHeadersAdapter mDelegate;

    AdapterWrapper(Context context, StickyListHeadersAdapter delegate) {
        mContext = context;
        mDelegate = delegate;
    }

    /**
     * True when position starts a header group: the first row, or a header id unlike the row
     * above.
     */
    boolean isHeaderStart(int position) {
        return position == 0 || mDelegate.getHeaderId(position) != mDelegate.getHeaderId(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowView row = convertView instanceof RowView ? (RowView) convertView : new RowView(mContext);
        if (isHeaderStart(position)) {
            View header = mDelegate.getHeaderView(position, row.mHeader, row);
            // A clickable header takes its own taps, so they don't count as a click on the item.
            header.setClickable(true);
            row.setHeader(header);
            header.setVisibility(View.VISIBLE);
        } else if (row.mHeader != null) {
            row.mHeader.setVisibility(View.GONE);
        }
        row.setItem(mDelegate.getView(position, row.mItem, row));
        return row;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return mDelegate.getHeaderView(position, convertView, parent);
    }

    @Override
    public long getHeaderId(int position) {
        return mDelegate.getHeaderId(position);
    }

    // The list's observer goes straight to the wrapped adapter, which is where changes happen.
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mDelegate.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDelegate.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mDelegate.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mDelegate.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mDelegate.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mDelegate.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mDelegate.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mDelegate.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mDelegate.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mDelegate.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mDelegate.isEnabled(position);
    }

    /**
     * One list row: an optional header view on top of the item view.
     */
    static class RowView extends LinearLayout {
        View mHeader;
        View mItem;

        RowView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void setHeader(View header) {
            if (header != mHeader) {
                if (mHeader != null) {
                    removeView(mHeader);
                }
                mHeader = header;
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                addView(header, 0);
            }
        }

        void setItem(View item) {
            if (item != mItem) {
                if (mItem != null) {
                    removeView(mItem);
                }
                mItem = item;
                if (item.getParent() instanceof ViewGroup) {
                    ((ViewGroup) item.getParent()).removeView(item);
                }
                addView(item);
            }
        }
    }
}
