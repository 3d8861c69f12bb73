package com.valbedor.dialer.vault.other;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AsyncContactImageLoader {
    private static final int IMAGECACHE_INITIAL_CAPACITY = 256;

    private final Context mContext;
    private final HashMap<String, SoftReference<Drawable>> mImageCache;
    private final Handler mHandler;
    private final Handler mLoaderHandler;

    private final Drawable mPlaceholder;
    // The placeholder drawn into a bitmap, delivered for contacts without a photo; made once, on
    // the loader thread.
    private BitmapDrawable mPlaceholderBitmap;

    /**
     * constructor.
     *
     * @param context     activity context.
     * @param placeholder shown until a contact's photo is loaded, and for contacts without one.
     */
    public AsyncContactImageLoader(final Context context, final Drawable placeholder) {
        mContext = context;
        mPlaceholder = placeholder;
        // Photos are held by SoftReference, so the garbage collector may clear them under memory
        // pressure; a cleared entry reads as a miss and is loaded again.
        mImageCache = new HashMap<String, SoftReference<Drawable>>(IMAGECACHE_INITIAL_CAPACITY);
        // Bound to the constructing thread's Looper: cache writes and callbacks are delivered there.
        mHandler = new Handler();
        // A worker thread with its own Looper; getLooper waits until it is running, so requests
        // can be queued right away.
        HandlerThread loaderThread = new HandlerThread("AsyncContactImageLoader");
        loaderThread.start();
        mLoaderHandler = new Handler(loaderThread.getLooper());
    }

    /**
     * Runs on the background loader thread. Returns the contact's photo as a BitmapDrawable, or
     * the placeholder as a BitmapDrawable when the contact is not found or has no photo.
     */
    private BitmapDrawable getContactImage(final String lookupKey) {
        ContentResolver resolver = mContext.getContentResolver();
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
        Uri contactUri = ContactsContract.Contacts.lookupContact(resolver, lookupUri);
        if (contactUri != null) {
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri);
            if (input != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                try {
                    input.close();
                } catch (IOException ignored) {
                }
                if (bitmap != null) {
                    return new BitmapDrawable(mContext.getResources(), bitmap);
                }
            }
        }
        return getPlaceholderBitmap();
    }

    private BitmapDrawable getPlaceholderBitmap() {
        if (mPlaceholderBitmap == null) {
            if (mPlaceholder instanceof BitmapDrawable) {
                mPlaceholderBitmap = (BitmapDrawable) mPlaceholder;
            } else {
                // A shape or vector placeholder has no bitmap, so it is drawn into one.
                int width = mPlaceholder.getIntrinsicWidth() > 0 ? mPlaceholder.getIntrinsicWidth() : 96;
                int height = mPlaceholder.getIntrinsicHeight() > 0 ? mPlaceholder.getIntrinsicHeight() : 96;
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Drawable copy = mPlaceholder.getConstantState() != null
                        ? mPlaceholder.getConstantState().newDrawable(mContext.getResources()) : mPlaceholder;
                copy.setBounds(0, 0, width, height);
                copy.draw(new Canvas(bitmap));
                mPlaceholderBitmap = new BitmapDrawable(mContext.getResources(), bitmap);
            }
        }
        return mPlaceholderBitmap;
    }

    /**
     * returns the cached contact photo, or starts a background load and
     * returns the placeholder meanwhile.
     *
     * @param lookupKey     contact lookup key.
     * @param imageCallback called on the main thread with a BitmapDrawable once the photo is loaded.
     * @return the photo if cached, otherwise the placeholder.
     */
    public Drawable loadDrawableForContact(final String lookupKey, final ImageCallback imageCallback) {

        SoftReference<Drawable> ref = mImageCache.get(lookupKey);
        Drawable image = null;
        if (ref != null) {
            image = ref.get();
        }
        if (image != null) {
            return image;
        }

        // Queued at the front, so the most recent request is served before older pending ones.
        mLoaderHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                final Drawable image = getContactImage(lookupKey);

                // The cache is written and the callback fired on mHandler's thread, not on the
                // loader thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mImageCache.put(lookupKey, new SoftReference<Drawable>(image));
                        imageCallback.imageLoaded(image, lookupKey);
                    }
                });
            }
        });

        return mPlaceholder;
    }

    /**
     * callback interface.
     */
    public interface ImageCallback {
        /**
         * @param imageDrawable the loaded photo, always a BitmapDrawable.
         * @param lookupKey     the lookup key the photo was loaded for.
         */
        void imageLoaded(Drawable imageDrawable, String lookupKey);
    }
}
