// Stand-in for the billing library's purchase info (com.anjlab.android.iab.v3.PurchaseInfo).
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
    public final PurchaseData purchaseData;

    PurchaseInfo(PurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }
}
