// Stand-in for the scaling pager library's adapter base (com.tiagosantos.enchantedviewpager.BasePagerAdapter):
// a PagerAdapter with one page per entry of the list it is given (read live, so entries added later count).
package com.tiagosantos.enchantedviewpager;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public abstract class BasePagerAdapter extends PagerAdapter {
    private final List<?> items;

    public BasePagerAdapter(List<?> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }
}
