// Stand-in for AdMob's start-up entry (com.google.android.gms.ads.MobileAds); there is no ad
// network to start, so it only keeps the app id it was given.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    static String applicationId;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        MobileAds.applicationId = applicationId;
    }
}
