// Stand-in for Audience Network's start-up entry (com.facebook.ads.AudienceNetworkAds); there is no
// ad network to start, so it only notes that it was asked.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    static boolean initialized;

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }
}
