/*
 * Backs a ViewPager with one full-size ImageView per File in the array, in array order.
 * instantiateItem creates the view, adds it to the container and returns it as the page key. Glide
 * fills the view asynchronously, and destroyItem removes the view when the pager drops the page.
 */
package com.valbedor.dialer.vault.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Pager pages of whole images, one per file, each fitted inside the page.
 */
public class ImageViewAdapter extends PagerAdapter {
    private Context context;
    private File[] mImages;

    public ImageViewAdapter(Context context, File[] images) {
        this.context = context;
        mImages = images;
    }

    @Override
    public int getCount() {
        return mImages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the ImageView itself, so identity comparison
        // matches a view to its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Glide loads and decodes the file off the UI thread and sets it on the view when ready,
        // so the page may be blank at first.
        Glide.with(context).load(mImages[position]).into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages the pager drops are removed and not reused; each return creates a new ImageView.
        container.removeView((View) object);
    }
}
