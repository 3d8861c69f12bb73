/*
 * Builds pager pages from ItemsNoAds entries, each showing a gradient background, a thumbnail, a
 * text and a price. A tap on a page passes its position to the listener set through
 * setOnItemClickListener. instantiateItem inflates each page and adds it to the container, and
 * destroyItem removes it again.
 */
package com.valbedor.dialer.vault.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.gs.ItemsNoAds;
import com.tiagosantos.enchantedviewpager.BasePagerAdapter;

import java.util.ArrayList;

public class EnchantedPagerAdapter extends BasePagerAdapter {
    private LayoutInflater inflater;
    private OnItemClickListener mOnItemClickListener;

    private ArrayList<ItemsNoAds> mItems;

    public EnchantedPagerAdapter(Context context, ArrayList<ItemsNoAds> items) {
        super(items);
        inflater = LayoutInflater.from(context);
        mItems = items;
    }

    /**
     * POSITION_NONE tells ViewPager that every page is stale, so notifyDataSetChanged destroys and
     * rebuilds all pages.
     */
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without a parent; the page is added to the container by hand below.
        View imageLayout = inflater.inflate(R.layout.item_viewpager_noads, null, true);
        ImageView imageBackground = imageLayout.findViewById(R.id.imageBackground);
        ImageView imgThumb = imageLayout.findViewById(R.id.imgThumb);
        TextView txtDonate = imageLayout.findViewById(R.id.txtDonate);
        TextView donationPrice = imageLayout.findViewById(R.id.donationPrice);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        imageBackground.setImageResource(mItems.get(position).getGradient());
        imgThumb.setImageResource(mItems.get(position).getImages());
        // Tags the background with a position-specific string, e.g. position 2 gives
        // "ENCHANTED_VIEWPAGER_POSITION2".
        imageBackground.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);

        txtDonate.setText(mItems.get(position).getText());
        donationPrice.setText(mItems.get(position).getPrice());

        // A listener must be set before any tap, since the field starts unset.
        imageLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(position);
            }
        });

        container.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view itself, so an identity
        // comparison is enough.
        return view == object;
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
