package com.valbedor.dialer.vault.other;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AsyncContactNameLoader {
    private static final int NAMECACHE_INITIAL_CAPACITY = 256;

    private final Context mContext;
    private final HashMap<String, SoftReference<String>> mNameCache;
    private final Handler mHandler;
    private final BackgroundNameLoader mBackgroundNameLoader;

    private String mDefaultName;

    /**
     * constructor.
     *
     * @param context     activity context.
     * @param defaultName loading name.
     */
    public AsyncContactNameLoader(final Context context, final String defaultName) {
        mContext = context;
        mDefaultName = defaultName;
        // Names are held by SoftReference, so the garbage collector may clear them under memory
        // pressure; a cleared entry reads as a miss and is looked up again.
        mNameCache = new HashMap<String, SoftReference<String>>(NAMECACHE_INITIAL_CAPACITY);
        // A Handler built with no arguments binds to the constructing thread's Looper, so the
        // constructor must run on a Looper thread; cache writes and callbacks are delivered there.
        mHandler = new Handler();
        mBackgroundNameLoader = new BackgroundNameLoader();
        mBackgroundNameLoader.start();
    }

    /**
     * Runs on the background loader thread. Returns the first matching display name, or "Unknown"
     * when the query yields no row or no cursor, or null without the contacts permission, which
     * is then asked for.
     */
    private String getContactName(final String phoneNumber) {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            //Requesting permission
            Toast.makeText(mContext, "Call phone permission is not granted", Toast.LENGTH_SHORT).show();
            // When the check above fails, mContext must be an Activity or this cast throws
            // ClassCastException.
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_CONTACTS}, 111);
            return null;
        }

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        String name;
        if (cursor != null && cursor.moveToFirst()) {
            name = cursor.getString(0);
        } else {
            name = "Unknown";
        }
        if (cursor != null) {
            cursor.close();
        }
        return name;
    }

    /**
     * returns the cached contact name, or starts a background lookup and
     * returns the default name meanwhile.
     *
     * @param phoneNumber  phone number to look up.
     * @param nameCallback called on the main thread once the name is loaded.
     * @return the contact name if cached, otherwise the default name.
     */
    public String loadNameForNumber(final String phoneNumber, final NameCallback nameCallback) {

        SoftReference<String> ref = mNameCache.get(phoneNumber);
        String name = null;
        if (ref != null) {
            name = ref.get();
        }
        if (name != null) {
            return name;
        }

        // Queued at the front, so the most recent request is served before older pending ones.
        // Repeated calls for the same number before the first result arrives each queue a separate
        // lookup.
        mBackgroundNameLoader.handler().postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                final String name = getContactName(phoneNumber);
                if (name == null)
                    return;

                // The cache is written and the callback fired on mHandler's thread, not on the
                // loader thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mNameCache.put(phoneNumber, new SoftReference<String>(name));
                        nameCallback.nameLoaded(name, phoneNumber);
                    }
                });
            }
        });

        return mDefaultName;
    }

    /** Ends the worker thread, as its list goes; lookups still queued are dropped. */
    public void quit() {
        mBackgroundNameLoader.handler().getLooper().quit();
    }

    /**
     * A worker thread with its own Looper; its loop keeps running until that Looper is quit.
     */
    private class BackgroundNameLoader extends Thread {
        Handler mHandler;

        @Override
        public void run() {
            Looper.prepare();
            synchronized (this) {
                mHandler = new Handler();
                notifyAll();
            }
            Looper.loop();
        }

        /** The worker's handler: a lookup asked for right after start() waits until run() makes it. */
        synchronized Handler handler() {
            while (mHandler == null) {
                try {
                    wait();
                } catch (InterruptedException ignored) {
                    // the handler follows as soon as run() begins
                }
            }
            return mHandler;
        }
    }

    /**
     * callback interface.
     */
    public interface NameCallback {
        /**
         * @param name        the loaded contact name.
         * @param phoneNumber the phone number the name was loaded for.
         */
        void nameLoaded(String name, String phoneNumber);
    }
}
