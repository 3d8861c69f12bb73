// Stand-in for Audience Network's banner sizes (com.facebook.ads.AdSize).
package com.facebook.ads;

public final class AdSize {
    /** Full container width, 50dp high. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
