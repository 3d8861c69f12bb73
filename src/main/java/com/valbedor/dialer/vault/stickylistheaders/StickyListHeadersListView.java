package com.valbedor.dialer.vault.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A list whose items are grouped under headers from a StickyListHeadersAdapter. Each group's
 * header is shown above its first item, and the header of the group at the top stays pinned to
 * the top edge until the next group's header pushes it away. Positions given to and reported by
 * this view are the adapter's own item positions.
 */
public class StickyListHeadersListView extends FrameLayout {

    private final ListView mList;
    private final FrameLayout mPinnedContainer;
    private AdapterWrapper mAdapter;
    private View mPinnedHeader;
    // Header id of the pinned header, or null when it must be fetched again.
    private Long mPinnedHeaderId;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mPinnedHeaderId = null;
        }

        @Override
        public void onInvalidated() {
            mPinnedHeaderId = null;
        }
    };

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mList = new ListView(context);
        mList.setVerticalScrollBarEnabled(false);
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPinnedContainer = new FrameLayout(context);
        // Taps on the pinned header stay there rather than reaching the row below it.
        mPinnedContainer.setClickable(true);
        addView(mPinnedContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updatePinnedHeader(firstVisibleItem);
            }
        });
    }

    /**
     * Shows the adapter's items with their headers. An adapter that is also a SectionIndexer keeps
     * its section calls through the wrapper.
     */
    public void setAdapter(StickyListHeadersAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.mDelegate.unregisterDataSetObserver(mObserver);
        }
        mPinnedHeaderId = null;
        if (adapter == null) {
            mAdapter = null;
        } else if (adapter instanceof SectionIndexer) {
            mAdapter = new SectionIndexerAdapterWrapper(getContext(), adapter);
        } else {
            mAdapter = new AdapterWrapper(getContext(), adapter);
        }
        if (mAdapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        mList.setAdapter(mAdapter);
        updatePinnedHeader(mList.getFirstVisiblePosition());
    }

    /**
     * The listener gets the adapter's item position of the tapped row.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }

    /**
     * Scrolls so that the adapter's item at position is at the top.
     */
    public void setSelection(int position) {
        mList.setSelection(position);
    }

    private void updatePinnedHeader(int first) {
        if (mAdapter == null || mAdapter.getCount() == 0 || first < 0 || first >= mAdapter.getCount()) {
            mPinnedContainer.setVisibility(View.GONE);
            return;
        }
        long headerId = mAdapter.getHeaderId(first);
        if (mPinnedHeaderId == null || mPinnedHeaderId != headerId) {
            View header = mAdapter.getHeaderView(first, mPinnedHeader, mPinnedContainer);
            if (header != mPinnedHeader) {
                mPinnedContainer.removeAllViews();
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                mPinnedContainer.addView(header);
                mPinnedHeader = header;
            }
            mPinnedHeaderId = headerId;
        }
        mPinnedContainer.setVisibility(View.VISIBLE);
        // When the next row starts a new group, its header pushes the pinned one up.
        float offset = 0;
        if (first + 1 < mAdapter.getCount() && mList.getChildCount() > 1 && mAdapter.isHeaderStart(first + 1)) {
            int nextTop = mList.getChildAt(1).getTop();
            int height = mPinnedContainer.getHeight();
            if (nextTop < height) {
                offset = nextTop - height;
            }
        }
        mPinnedContainer.setTranslationY(offset);
    }
}
