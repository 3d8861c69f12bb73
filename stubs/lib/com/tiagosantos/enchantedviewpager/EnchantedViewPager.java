// Stand-in for the scaling pager library's view (com.tiagosantos.enchantedviewpager.EnchantedViewPager):
// a ViewPager that shows a strip of the neighbouring pages and, once useScale() is called, shrinks
// them; they are also faded unless removeAlpha() is called.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class EnchantedViewPager extends ViewPager {
    private static final float SIDE_SCALE = 0.85f;
    private static final float SIDE_ALPHA = 0.5f;

    private boolean scale;
    private boolean alpha = true;

    public EnchantedViewPager(Context context) {
        this(context, null);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        int side = Math.round(40 * getResources().getDisplayMetrics().density);
        setClipToPadding(false);
        setPadding(side, 0, side, 0);
        setPageMargin(side / 4);
        setOffscreenPageLimit(2);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // position is 0 for the page in the middle, +-1 for its neighbours; padding shifts it.
                float distance = Math.min(1f, Math.abs(position - (float) getPaddingLeft() / pageWidth()));
                float s = scale ? 1f - (1f - SIDE_SCALE) * distance : 1f;
                page.setScaleX(s);
                page.setScaleY(s);
                page.setAlpha(alpha ? 1f - (1f - SIDE_ALPHA) * distance : 1f);
            }
        });
    }

    private float pageWidth() {
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        return width > 0 ? width : 1f;
    }

    /** Side pages are drawn smaller than the middle one (from the next page transform on). */
    public void useScale() {
        scale = true;
    }

    /** Side pages are drawn fully opaque. */
    public void removeAlpha() {
        alpha = false;
    }
}
