// Stand-in for Audience Network's native ad carousel (com.facebook.ads.NativeAdScrollView): a
// horizontal scroller for the manager's ads; the manager here never holds any, so it stays empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.HorizontalScrollView;

public class NativeAdScrollView extends HorizontalScrollView {
    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
    }
}
