// Stand-in for the billing library's product listing (com.anjlab.android.iab.v3.SkuDetails). The
// store is not reachable here, so no listing is ever made; the fields are those the app reads.
package com.anjlab.android.iab.v3;

public class SkuDetails {
    public final String title;
    public final String priceText;

    SkuDetails(String title, String priceText) {
        this.title = title;
        this.priceText = priceText;
    }
}
