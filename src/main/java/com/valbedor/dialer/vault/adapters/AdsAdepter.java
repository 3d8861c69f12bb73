/*
 * RecyclerView adapter that lists promoted apps from a list of Ad.AdData: each card shows title,
 * star rating, download count, description and an icon loaded with Glide. The list is kept as
 * passed, and its size is the item count. A tap on the card's description area reports the row
 * position to the OnItemClickListener given at construction.
 */
package com.valbedor.dialer.vault.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.gs.Ad;
import com.valbedor.dialer.vault.utils.Preferences;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class AdsAdepter extends RecyclerView.Adapter<AdsAdepter.MyViewHolder> {
    private final Context context;
    private final OnItemClickListener listener;
    private List<Ad.AdData> Ads;

    public AdsAdepter(Context context, List<Ad.AdData> ads, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.Ads = ads;
    }

    @Override
    public int getItemCount() {
        return Ads.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.bind(listener, position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ads, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Callers get only the index and look the item up in their own list.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        TextView disc;
        TextView txtRate;
        TextView downloadCount;
        MaterialCardView card_disc;
        ImageView imageView;

        MyViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txt);
            card_disc = itemView.findViewById(R.id.card_disc);
            imageView = itemView.findViewById(R.id.img);
            disc = itemView.findViewById(R.id.Disc);
            downloadCount = itemView.findViewById(R.id.downloadCount);
            txtRate = itemView.findViewById(R.id.txtRate);
        }

        /**
         * Every field is read from the list entry at this position on each bind, so a recycled
         * holder shows its new row.
         */
        void bind(final OnItemClickListener listener, final int position) {
            txtTitle.setText(Ads.get(position).getAdTitle());
            txtRate.setText(Ads.get(position).getAdStar());
            downloadCount.setText(Ads.get(position).getAdDownload());
            disc.setText(Ads.get(position).getAdDesc());
            // The icon address is the stored prefix from Preferences joined directly with the
            // entry's icon name, so the prefix must already end with any separator needed. The
            // default icon shows while loading and when loading fails.
            Glide.with(context).load(Preferences.getADRes(context) + Ads.get(position).getAdIcon()).apply(new RequestOptions().placeholder(R.drawable.default_icon).error(R.drawable.default_icon)).into(imageView);
            card_disc.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes the position captured when this holder was bound.
                    listener.onItemClick(position);
                }
            });
        }
    }
}
