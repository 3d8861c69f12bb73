/*
 * Lists image folders in a RecyclerView. Each row shows the folder's first image as a Glide
 * thumbnail, with the folder's name and image count. A tapped Folder goes to the
 * OnFolderClickListener. The folder list arrives through setData, which replaces it and redraws
 * all rows.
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
import com.valbedor.dialer.vault.gs.Folder;
import com.valbedor.dialer.vault.listener.OnFolderClickListener;

import java.util.List;

public class FolderPickerAdapter extends RecyclerView.Adapter<FolderPickerAdapter.FolderViewHolder> {

    /**
     * Unset until setData runs, so setData must be called before the RecyclerView asks for the
     * item count.
     */
    private List<Folder> folders;
    private Context context;
    private final OnFolderClickListener folderClickListener;
    private LayoutInflater inflater;

    public FolderPickerAdapter(Context context, OnFolderClickListener folderClickListener) {

        this.context = context;
        this.folderClickListener = folderClickListener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        final Folder folder = folders.get(position);
        // The placeholder shows while the image loads and also stands in when loading fails.
        final RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.folder_placeholder)
                .error(R.drawable.folder_placeholder);
        // Each folder must hold at least one image, since get(0) picks the cover.
        Glide.with(context).
                load(folder.getImages().get(0).getPath())
                .apply(options)
                .into(holder.image);
        holder.name.setText(folders.get(position).getFolderName());
        // The count is the number of images in the folder, e.g. 12 images show "12".
        holder.number.setText(String.valueOf(folders.get(position).getImages().size()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener, taps do nothing.
                if (folderClickListener != null) {
                    folderClickListener.onFolderClick(folder);
                }
            }
        });
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_folder, parent, false);
        return new FolderViewHolder(itemView);
    }

    public void setData(List<Folder> folders) {
        // The list is kept by reference, not copied.
        this.folders = folders;
        notifyDataSetChanged();
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;
        private TextView number;

        FolderViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.tv_name);
            number = itemView.findViewById(R.id.tv_number);
        }

    }
}
