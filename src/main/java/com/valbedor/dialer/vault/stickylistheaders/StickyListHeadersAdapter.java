package com.valbedor.dialer.vault.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A ListAdapter that also supplies a header view and a header id for every item position.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * @return a view that can be used to display the header view at the given
     *         position.
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * @return the header id for the item at position. Items by default are not
     *         part of a header; the method must explicitly return a header id if
     *         the item should be part of a section.
     */
    long getHeaderId(int position);

}
