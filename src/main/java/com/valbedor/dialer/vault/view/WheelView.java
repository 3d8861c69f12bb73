package com.valbedor.dialer.vault.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: offset empty rows above and below the middle row, which holds the selected
 * item between two lines. After a drag or fling it snaps to the nearest item.
 */
public class WheelView extends ScrollView {

    private static final int TEXT_COLOR = 0xFF9E9E9E;
    private static final int TEXT_COLOR_SELECTED = 0xFF212121;
    private static final int LINE_COLOR = 0xFF3F51B5;

    private final LinearLayout mViews;
    private final int mItemHeight;
    // Items with offset empty strings added at each end.
    private final List<String> mItems = new ArrayList<>();
    private int mOffset = 1;
    // Index into mItems of the item in the middle row.
    private int mSelectedIndex = 1;

    private final Runnable mSnapTask = new Runnable() {
        private int mLastY = -1;

        @Override
        public void run() {
            int y = getScrollY();
            if (y != mLastY) {
                // Still moving (a fling); look again shortly.
                mLastY = y;
                postDelayed(this, 50);
                return;
            }
            mLastY = -1;
            int remainder = y % mItemHeight;
            if (remainder != 0) {
                smoothScrollTo(0, remainder > mItemHeight / 2 ? y - remainder + mItemHeight : y - remainder);
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        setVerticalScrollBarEnabled(false);
        mViews = new LinearLayout(context);
        mViews.setOrientation(LinearLayout.VERTICAL);
        addView(mViews);
        setBackground(new SelectionLines());
    }

    /**
     * Sets how many rows show above and below the selected one. Call before setItems.
     */
    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setItems(List<String> list) {
        mItems.clear();
        for (int i = 0; i < mOffset; i++) {
            mItems.add("");
        }
        mItems.addAll(list);
        for (int i = 0; i < mOffset; i++) {
            mItems.add("");
        }
        mViews.removeAllViews();
        for (String item : mItems) {
            TextView tv = new TextView(getContext());
            tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setText(item);
            mViews.addView(tv);
        }
        mSelectedIndex = mOffset;
        refreshItemColors();
        requestLayout();
    }

    /**
     * Selects the item at position in the list given to setItems and scrolls it to the middle.
     */
    public void setSeletion(int position) {
        mSelectedIndex = position + mOffset;
        refreshItemColors();
        final int y = position * mItemHeight;
        // Scrolling waits for layout, since an unmeasured view cannot scroll.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, y);
            }
        });
    }

    /**
     * @return the item in the middle row.
     */
    public String getSeletedItem() {
        return mItems.get(mSelectedIndex);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always exactly offset rows, the selected row and offset rows tall.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(mItemHeight * (mOffset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int index = mOffset + Math.round((float) t / mItemHeight);
        index = Math.max(mOffset, Math.min(index, mItems.size() - mOffset - 1));
        if (index != mSelectedIndex) {
            mSelectedIndex = index;
            refreshItemColors();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(mSnapTask);
            postDelayed(mSnapTask, 50);
        }
        return super.onTouchEvent(ev);
    }

    private void refreshItemColors() {
        for (int i = 0; i < mViews.getChildCount(); i++) {
            ((TextView) mViews.getChildAt(i)).setTextColor(i == mSelectedIndex ? TEXT_COLOR_SELECTED : TEXT_COLOR);
        }
    }

    /**
     * Background drawn in place while the items scroll: two lines framing the middle row.
     */
    private class SelectionLines extends Drawable {
        private final Paint mPaint = new Paint();

        SelectionLines() {
            mPaint.setColor(LINE_COLOR);
            mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                    getResources().getDisplayMetrics()));
        }

        @Override
        public void draw(Canvas canvas) {
            float top = mItemHeight * mOffset;
            float width = getBounds().width();
            canvas.drawLine(width / 6, top, width * 5 / 6, top, mPaint);
            canvas.drawLine(width / 6, top + mItemHeight, width * 5 / 6, top + mItemHeight, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
