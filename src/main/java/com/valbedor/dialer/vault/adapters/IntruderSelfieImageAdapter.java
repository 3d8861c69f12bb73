/*
 * Feeds a ListView-style widget one row per intruder photo. getView inflates a row only when no
 * recycled view is given, and it caches the row's two child views in a ViewHolder stored as the
 * view's tag. It then fills in the time text and a center-cropped Glide thumbnail.
 */
package com.valbedor.dialer.vault.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valbedor.dialer.vault.R;

import java.io.File;

/**
 * List rows of the intruder photos: a thumbnail and the time it was taken. The photos are saved
 * as "yyyy-MM-dd HH:mm:ss_breakin.jpg", so the time is the file name without that suffix.
 */
public class IntruderSelfieImageAdapter extends BaseAdapter {
    private static final String SUFFIX = "_breakin.jpg";

    private Context context;
    private File[] mFiles;

    public IntruderSelfieImageAdapter(Context context, File[] files) {
        this.context = context;
        mFiles = files;
    }

    @Override
    public int getCount() {
        // A null array shows an empty list instead of failing.
        return mFiles == null ? 0 : mFiles.length;
    }

    @Override
    public Object getItem(int position) {
        return mFiles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows already carry their ViewHolder, so findViewById runs only once per
        // inflated row.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_intruder_selfie, parent, false);
            holder = new ViewHolder();
            holder.image = view.findViewById(R.id.img_intruder_selfie);
            holder.time = view.findViewById(R.id.txt_intruder_selfie_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        File file = mFiles[position];
        String name = file.getName();
        // Only the exact suffix is stripped: "x_breakin.jpg" shows as "x", and any other name is
        // shown in full.
        holder.time.setText(name.endsWith(SUFFIX) ? name.substring(0, name.length() - SUFFIX.length()) : name);
        // centerCrop fills the thumbnail area and trims the overflow rather than letterboxing.
        Glide.with(context).load(file).apply(new RequestOptions().centerCrop()).into(holder.image);
        return view;
    }

    private static class ViewHolder {
        ImageView image;
        TextView time;
    }
}
