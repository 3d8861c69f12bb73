// Stand-in for Audience Network's native ad view (com.facebook.ads.NativeAdView): only its height types.
package com.facebook.ads;

public final class NativeAdView {
    private NativeAdView() {
    }

    public enum Type {
        HEIGHT_100,
        HEIGHT_120,
        HEIGHT_300,
        HEIGHT_400
    }
}
