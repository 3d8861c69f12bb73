// Stand-in for the billing library's purchase data (com.anjlab.android.iab.v3.PurchaseData).
package com.anjlab.android.iab.v3;

public class PurchaseData {
    public final String productId;
    public final String developerPayload;

    PurchaseData(String productId, String developerPayload) {
        this.productId = productId;
        this.developerPayload = developerPayload;
    }
}
