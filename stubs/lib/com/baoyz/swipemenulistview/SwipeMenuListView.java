// Stand-in for the swipe-menu list library's list (com.baoyz.swipemenulistview.SwipeMenuListView): a
// ListView whose rows slide left on a horizontal swipe to reveal the menu the creator made for them.
// Tapping a menu item reports it to the OnMenuItemClickListener; when that returns false the menu
// closes. A tap outside an open menu closes it. openMenu and clickMenuItem do the same from code.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Return true to keep the menu open after the click. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Only a menu creator and an item-click listener are kept here, while the library also takes
     * swipe and menu-state listeners and open and close interpolators.
     */
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int openPosition = INVALID_POSITION;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int touchPosition = INVALID_POSITION;
    private SwipeRow touchRow;
    private int startOffset;
    private boolean swiping;
    private boolean swallow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SwipeRow) {
                ((SwipeRow) getChildAt(i)).bindMenu();
            }
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** Opens the menu of the row at this adapter position (scrolling to it when it is off screen). */
    public void openMenu(int position) {
        // The library has no openMenu; its smoothOpenMenu acts only on a row that is already
        // visible, while this method also records the position and scrolls an off-screen row into
        // view.
        ListAdapter adapter = getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        closeMenu();
        openPosition = position;
        SwipeRow row = rowAt(position);
        if (row != null) {
            row.setOffset(row.menuWidth());
        } else {
            setSelection(position);
        }
    }

    /**
     * Opens the row's menu and clicks its item number index, as a tap on it would. False when the
     * position or the index is out of range.
     */
    public boolean clickMenuItem(int position, int index) {
        // The library has no such method; here the click goes through the row's item view when the
        // row is on screen, and otherwise goes straight to the listener with a freshly created
        // menu.
        ListAdapter adapter = getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getCount()
                || index < 0 || index >= createMenu().items.size()) {
            return false;
        }
        openMenu(position);
        SwipeRow row = rowAt(position);
        if (row != null) {
            return row.menuView.getChildAt(index).performClick();
        }
        menuItemClicked(position, createMenu(), index);
        return true;
    }

    private void closeMenu() {
        openPosition = INVALID_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SwipeRow) {
                ((SwipeRow) getChildAt(i)).setOffset(0);
            }
        }
    }

    private void menuItemClicked(int position, SwipeMenu menu, int index) {
        boolean keepOpen = menuItemClickListener != null && menuItemClickListener.onMenuItemClick(position, menu, index);
        if (!keepOpen) {
            closeMenu();
        }
    }

    private SwipeMenu createMenu() {
        SwipeMenu menu = new SwipeMenu(getContext());
        if (menuCreator != null) {
            menuCreator.create(menu);
        }
        return menu;
    }

    private SwipeRow rowAt(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow && ((SwipeRow) child).position == position ? (SwipeRow) child : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                swallow = false;
                touchPosition = pointToPosition((int) downX, (int) downY);
                touchRow = touchPosition == INVALID_POSITION ? null : rowAt(touchPosition);
                if (openPosition != INVALID_POSITION) {
                    boolean onOpenMenu = touchPosition == openPosition && touchRow != null
                            && downX - touchRow.getLeft() >= touchRow.getWidth() - touchRow.offset;
                    if (!onOpenMenu) {
                        // A tap away from the open menu only closes it.
                        closeMenu();
                        swallow = true;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (swallow) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swallow = false;
            }
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                boolean wasSwiping = swiping;
                if (startSwipe(ev)) {
                    if (!wasSwiping) {
                        // The list stops treating this touch as a tap or a scroll.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // Only a leftward slide opens the menu here, while the library can also be set
                    // to swipe from the other side through setSwipeDirection.
                    int offset = Math.round(startOffset - (ev.getX() - downX));
                    touchRow.setOffset(Math.max(0, Math.min(touchRow.menuWidth(), offset)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // The menu opens only when more than half of it shows at release, while the
                    // library also opens it on a fast fling in the opening direction.
                    if (touchRow.offset > touchRow.menuWidth() / 2 && action == MotionEvent.ACTION_UP) {
                        openMenu(touchPosition);
                    } else {
                        if (openPosition == touchPosition) {
                            openPosition = INVALID_POSITION;
                        }
                        touchRow.setOffset(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** True once the touch has become a horizontal swipe on a row with a menu. */
    private boolean startSwipe(MotionEvent ev) {
        if (swiping) {
            return true;
        }
        if (touchRow == null || touchRow.menuWidth() == 0) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            swiping = true;
            startOffset = touchRow.offset;
            downX = ev.getX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return swiping;
    }

    /** A row: the adapter's view on top, its menu coming in from the right edge. */
    private final class SwipeRow extends FrameLayout {
        final LinearLayout menuView;
        View content;
        SwipeMenu menu;
        SwipeMenuCreator boundCreator;
        int position;
        int offset;

        SwipeRow(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        }

        void setContent(View view) {
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            content = view;
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT));
            setOffset(offset);
        }

        void bindMenu() {
            if (menu != null && boundCreator == menuCreator) {
                return;
            }
            boundCreator = menuCreator;
            menu = createMenu();
            menuView.removeAllViews();
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                // Each item is a title-only TextView, while the library's item view also shows an
                // icon set on the item.
                TextView view = new TextView(getContext());
                view.setGravity(Gravity.CENTER);
                view.setText(item.title);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                view.setTextColor(item.titleColor);
                view.setBackground(item.background);
                view.setFocusable(false);
                final int index = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuItemClicked(position, menu, index);
                    }
                });
                menuView.addView(view, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            setOffset(Math.min(offset, menuWidth()));
        }

        int menuWidth() {
            int width = 0;
            if (menu != null) {
                for (SwipeMenuItem item : menu.items) {
                    width += item.width;
                }
            }
            return width;
        }

        /** Slides the row left by offset pixels (0 closed, menuWidth() fully open). */
        void setOffset(int offset) {
            // The offset applies at once with no animation, while the library scrolls the row open
            // and shut smoothly.
            this.offset = offset;
            if (content != null) {
                content.setTranslationX(-offset);
            }
            menuView.setTranslationX(menuWidth() - offset);
        }
    }

    /** Wraps the caller's adapter so each of its views sits in a SwipeRow. */
    private final class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter wrapped;

        MenuAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return wrapped;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow(getContext());
            row.position = position;
            row.setContent(wrapped.getView(position, row.content, parent));
            row.bindMenu();
            row.setOffset(position == openPosition ? row.menuWidth() : 0);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return wrapped.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return wrapped.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            wrapped.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            wrapped.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return wrapped.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return wrapped.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return wrapped.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return wrapped.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return wrapped.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return wrapped.isEmpty();
        }
    }
}
