// Stand-in for Audience Network's interstitial (com.facebook.ads.InterstitialAd). No ad network is
// reachable here: a load reports no fill (posted on the main looper), isAdLoaded() stays false and
// show() displays nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        adListener = listener;
    }

    public void loadAd() {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Only a loaded ad could be shown; none ever loads, so this shows nothing and says so. */
    public boolean show() {
        return false;
    }
}
