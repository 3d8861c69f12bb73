/*
 * Cursor adapter for favourite contacts: each row shows the display name and a round contact
 * photo, and its info icon opens ContactInfoActivity. The photo comes from AsyncContactImageLoader
 * keyed by lookup key; whatever the loader returns at once is set straight away, and its callback
 * may replace it later. The cursor columns are fixed: 0 is the contact id, 1 the lookup key and 2
 * the display name.
 */
package com.valbedor.dialer.vault.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.activity.ContactInfoActivity;
import com.valbedor.dialer.vault.other.AsyncContactImageLoader;

public class AdapterFavouriteList extends CursorAdapter {

    private static final int COLUMN_CONTACT_ID = 0;
    public static final int COLUMN_LOOKUP_KEY = 1;
    private static final int COLUMN_DISPLAY_NAME = 2;
    private AsyncContactImageLoader mAsyncContactImageLoader;
    private Activity mActivity;

    /**
     * An Activity rather than a plain Context is needed to start the info screen and set its
     * transition.
     */
    public AdapterFavouriteList(Activity context,AsyncContactImageLoader asyncContactImageLoader) {
        super(context, null, 0);
        mAsyncContactImageLoader = asyncContactImageLoader;
        mActivity = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewCache viewCache = (ViewCache) view.getTag();
        if (viewCache == null) {
            return;
        }
        final String displayName = cursor.getString(COLUMN_DISPLAY_NAME);
        final String cantactid = cursor.getString(COLUMN_CONTACT_ID);

        viewCache.contactName.setText(displayName);

        final String lookupKey = cursor.getString(COLUMN_LOOKUP_KEY);
        // The image view is tagged with the lookup key before the load starts, so a late callback
        // can tell whether the row has since been rebound to another contact.
        viewCache.contactImage.setTag(lookupKey);

        Drawable imageDrawable = mAsyncContactImageLoader.loadDrawableForContact(lookupKey, new AsyncContactImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Drawable imageDrawable, String lookupKey) {
                    // The result is dropped when a recycled row now shows someone else; otherwise
                    // the bitmap is wrapped as a circular drawable.
                    if (lookupKey.equals(viewCache.contactImage.getTag())) {
                        RoundedBitmapDrawable roundedAvatarDrawable = RoundedBitmapDrawableFactory.create(mActivity.getResources(), ((BitmapDrawable) imageDrawable).getBitmap());
                        roundedAvatarDrawable.setCircular(true);
                        viewCache.contactImage.setImageDrawable(roundedAvatarDrawable);
                    }
                }
            });

        // Sets the loader's immediate result, which the callback may later overwrite.
        viewCache.contactImage.setImageDrawable(imageDrawable);

        // A new listener is set on every bind, capturing this row's lookup key, name and contact
        // id for the extras.
        viewCache.ImgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contactInfoIntent = new Intent(mActivity, ContactInfoActivity.class);
                contactInfoIntent.putExtra("lookupkey", lookupKey);
                contactInfoIntent.putExtra("name",displayName);
                contactInfoIntent.putExtra("contactid",cantactid);
                mActivity.startActivity(contactInfoIntent);
                // The opened screen slides in from the right while this one slides out to the
                // left.
                mActivity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.favourite_list_item, null);
        view.setTag(new ViewCache(view));
        return view;
    }

    private class ViewCache {
        final TextView contactName;
        final ImageView contactImage, ImgInfo;

        ViewCache(View base) {
            contactName = base.findViewById(R.id.txt_favourite_contact_name);
            contactImage = base.findViewById(R.id.favourite_img_contact);
            ImgInfo = base.findViewById(R.id.img_call_fav_info);
        }
    }
}
