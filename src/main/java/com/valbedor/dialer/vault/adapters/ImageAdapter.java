/*
 * Fills a grid with a cell for each file in an array, picking layout and thumbnail by the mode
 * string given at construction: "image", "video", "audio" or anything else for generic files.
 * Image and video cells load the file itself through Glide. Audio cells show a music icon with the
 * file name, and other files get an icon chosen by extension. A sparse set of selected positions
 * drives a selection overlay on each cell, and every change to it redraws the grid.
 */
package com.valbedor.dialer.vault.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.valbedor.dialer.vault.R;

import java.io.File;

public class ImageAdapter extends BaseAdapter {
    private Context context;
    private File[] mFiles;
    private String mIntentType;

    /**
     * Parallel to mArrayFileType: the icon at index i is used for the extension at the same index,
     * so both arrays must keep the same length and order.
     */
    private int[] mArrayFileTypeImage = new int[] {
            R.drawable.ic_filetype_pdf,
            R.drawable.ic_filetype_doc,
            R.drawable.ic_filetype_doc,
            R.drawable.ic_filetype_text,
            R.drawable.ic_filetype_apk,
            R.drawable.ic_filetype_music,
            R.drawable.ic_filetype_img,
            R.drawable.ic_filetype_img,
            R.drawable.ic_filetype_img,
            R.drawable.ic_filetype_video,
            R.drawable.ic_filetype_video};

    /**
     * Lowercase extensions matched against fileExt's result; e.g. "docx" at index 2 maps to the
     * doc icon.
     */
    private String[] mArrayFileType = new String[] {
            "pdf",
            "doc",
            "docx",
            "txt",
            "apk",
            "mp3",
            "jpg",
            "jpeg",
            "png",
            "mp4",
            "mkv"};

    /**
     * Holds only selected positions: selectView deletes an entry rather than storing false, so
     * size() equals the number selected.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public ImageAdapter(Context context, File[] files, String mIntentType) {
        this.context = context;
        mFiles = files;
        this.mIntentType = mIntentType;
        mSelectedItemsIds = new SparseBooleanArray();
    }

    public int getCount() {
        return mFiles.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolderItem viewHolder;

        // A recycled view already has the right layout, since the mode never changes after
        // construction. If the inflater service is missing, view stays null, every step below is
        // skipped and null is returned.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolderItem();
            if (inflater != null) {
                if (mIntentType.equalsIgnoreCase("image")) {
                    view = inflater.inflate(R.layout.gridview_item, null);
                } else if(mIntentType.equalsIgnoreCase("video")) {
                    view = inflater.inflate(R.layout.gridview_item, null);
                } else {
                    view = inflater.inflate(R.layout.gridview_item_file, null);
                }
                view.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolderItem)view.getTag();
        }

        if (mIntentType.equalsIgnoreCase("image")) {
            if (view != null) {
                // The child views are looked up again on every call, so the holder only carries
                // them within this call.
                viewHolder.imageView = view.findViewById(R.id.img_gridview_item);
                viewHolder.ic_gridview_item_video_play = view.findViewById(R.id.img_gridview_item_video_play);
                RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(mFiles[position].getPath()).apply(new RequestOptions().centerCrop());
                DrawableCrossFadeFactory.Builder factory = new DrawableCrossFadeFactory.Builder();
                requestBuilder.transition(DrawableTransitionOptions.withCrossFade(factory.build()));
                requestBuilder.into(viewHolder.imageView);
            }
        } else if (mIntentType.equalsIgnoreCase("video")) {
            if (view != null) {
                viewHolder.imageView = view.findViewById(R.id.img_gridview_item);
                viewHolder.ic_gridview_item_video_play = view.findViewById(R.id.img_gridview_item_video_play);
                viewHolder.ic_gridview_item_video_play.setVisibility(View.VISIBLE);
                // Video thumbnails are decoded at 100 by 100 and shown with the play badge over
                // them.
                RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(mFiles[position].getPath()).apply(new RequestOptions().centerCrop().override(100, 100));
                requestBuilder.into(viewHolder.imageView);
            }
        } else if (mIntentType.equalsIgnoreCase("audio")) {
            if (view != null) {
                viewHolder.imageView = view.findViewById(R.id.img_gridview_item);
                viewHolder.txt_file_title = view.findViewById(R.id.txt_gridview_item_title);
                // The title is the text after the last "/", e.g. "/sdcard/Music/song.mp3" becomes
                // "song.mp3".
                viewHolder.txt_file_title.setText(mFiles[position].getPath().substring(mFiles[position].getPath().lastIndexOf("/") + 1));

                RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(R.drawable.ic_filetype_music).apply(new RequestOptions().centerCrop());
                DrawableCrossFadeFactory.Builder factory = new DrawableCrossFadeFactory.Builder();
                requestBuilder.transition(DrawableTransitionOptions.withCrossFade(factory.build()));
                requestBuilder.into(viewHolder.imageView);
            }
        } else {
            if (view != null) {
                viewHolder.imageView = view.findViewById(R.id.img_gridview_item);
                viewHolder.txt_file_title = view.findViewById(R.id.txt_gridview_item_title);
                viewHolder.txt_file_title.setText(mFiles[position].getPath()
                        .substring(mFiles[position].getPath().lastIndexOf("/") + 1));
                viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                // A linear search of the extension list; e.g. "Report.PDF" gives "pdf", index 0
                // and the pdf icon. A null extension matches nothing, because equals(null) is
                // false, and falls to the generic icon.
                int index = -1;
                for(int j = 0; j< mArrayFileType.length; j++){
                    if(mArrayFileType[j].equals(fileExt(mFiles[position].getPath()))){
                        index = j;
                        break;
                    }
                }

                if(index == -1){
                    RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(R.drawable.ic_filetype_other).apply(new RequestOptions().centerCrop());
                    DrawableCrossFadeFactory.Builder factory = new DrawableCrossFadeFactory.Builder();
                    requestBuilder.transition(DrawableTransitionOptions.withCrossFade(factory.build()));
                    requestBuilder.into(viewHolder.imageView);
                }else {
                    RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(mArrayFileTypeImage[index]).apply(new RequestOptions().centerCrop());
                    DrawableCrossFadeFactory.Builder factory = new DrawableCrossFadeFactory.Builder();
                    requestBuilder.transition(DrawableTransitionOptions.withCrossFade(factory.build()));
                    requestBuilder.into(viewHolder.imageView);
                }
            }
        }

        if (view != null) {
            viewHolder.lout_item_flag = view.findViewById(R.id.lout_item_flag);
            // Positions not in the selection read as false and leave the overlay invisible, which
            // still keeps its space in the layout.
            viewHolder.lout_item_flag.setVisibility(mSelectedItemsIds.get(position) ? View.VISIBLE : View.INVISIBLE);
        }

        return view;
    }

    /**
     * Drops any query part, takes the text after the last dot, cuts it at a "%" or "/" and
     * lowercases it. For example, "a/b.tar.GZ?x=1" gives "gz", and "/dir.v2/file" gives "v2"
     * because the last dot lies in a folder name. Returns null when there is no dot.
     */
    private String fileExt(String url) {
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.contains("%")) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.contains("/")) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();
        }
    }

    private static class ViewHolderItem {
        ImageView imageView;
        ImageView ic_gridview_item_video_play;
        RelativeLayout lout_item_flag;
        TextView txt_file_title;
    }

    public void toggleSelection(int position){
        // Missing positions read as false, so the first toggle selects a position and the second
        // clears it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // A new array replaces the old one, so an array returned earlier by getSelectedIds keeps
        // the old selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    private void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        // Returns the live array, so later toggles show through it until removeSelection replaces
        // it.
        return mSelectedItemsIds;
    }

}
