package com.valbedor.dialer.vault.stickylistheaders;

import android.content.Context;
import android.widget.SectionIndexer;

/**
 * The section-index calls are forwarded unchanged to the wrapped adapter.
 */
class SectionIndexerAdapterWrapper extends AdapterWrapper implements SectionIndexer {

    SectionIndexer mSectionIndexerDelegate;

    SectionIndexerAdapterWrapper(Context context, StickyListHeadersAdapter delegate) {
        super(context, delegate);
        // The delegate must also implement SectionIndexer, or this cast throws ClassCastException.
        mSectionIndexerDelegate = (SectionIndexer) delegate;
    }

    @Override
    public int getPositionForSection(int i) {
        return mSectionIndexerDelegate.getPositionForSection(i);
    }

    @Override
    public int getSectionForPosition(int i) {
        return mSectionIndexerDelegate.getSectionForPosition(i);
    }

    @Override
    public Object[] getSections() {
        return mSectionIndexerDelegate.getSections();
    }
}
