/*
 * Spaces grid cells evenly in a RecyclerView by giving each item left and right insets that depend
 * on its column, with the spacing spread across columns in integer arithmetic.
 */
package com.valbedor.dialer.vault.other;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // Positions fill rows left to right, so with spanCount 3 the item at position 4 is in
        // column 1 of the second row.
        int column = position % spanCount; // item column
        if (includeEdge) {
            // With spanCount 3 and spacing 30 this gives left/right of 30/10, 20/20 and 10/30 for
            // columns 0 to 2, so outer edges and inner gaps are all 30.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // With spanCount 3 and spacing 30 this gives left/right of 0/20, 10/10 and 20/0, so
            // gaps are 30 and outer edges get none; the division truncates.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // spacing - (column + 1) * ((1f / spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }

}
