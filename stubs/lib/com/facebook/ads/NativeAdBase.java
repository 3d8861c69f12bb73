// Stand-in for Audience Network's native ad base (com.facebook.ads.NativeAdBase): only the media
// caching choice is used.
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag {
        NONE,
        ALL
    }
}
