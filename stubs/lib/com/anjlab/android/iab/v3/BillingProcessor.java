// Stand-in for the in-app billing library (com.anjlab.android.iab.v3.BillingProcessor). No store is
// reachable here, so it answers unpaid: initialisation is reported once (posted on the main looper),
// nothing is owned, no listing is known, the billing service is unavailable and a purchase is
// refused with onBillingError. Only a test's own call to setPurchasedForTest records a purchase.
// The license key handed in is not used.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class BillingProcessor {
    /** Error code handed to onBillingError: billing is not available on this device. */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /** Purchases set by tests: product id to developer payload. */
    private static final Map<String, String> testPurchases = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IBillingHandler handler;
    private boolean initStarted;
    private boolean released;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        initialize();
    }

    /** Starts the (local) service connection; onBillingInitialized is delivered once per processor. */
    public void initialize() {
        if (initStarted || released) {
            return;
        }
        initStarted = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && handler != null) {
                    handler.onBillingInitialized();
                }
            }
        });
    }

    public void release() {
        released = true;
        handler = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public static boolean isIabServiceAvailable(Context context) {
        return false;
    }

    /** Reads the owned purchases; the local record always answers (true), usually with nothing owned. */
    public boolean loadOwnedPurchasesFromGoogle() {
        return !released;
    }

    public boolean isPurchased(String productId) {
        synchronized (testPurchases) {
            return testPurchases.containsKey(productId);
        }
    }

    public TransactionDetails getPurchaseTransactionDetails(String productId) {
        synchronized (testPurchases) {
            if (!testPurchases.containsKey(productId)) {
                return null;
            }
            return new TransactionDetails(new PurchaseInfo(new PurchaseData(productId, testPurchases.get(productId))));
        }
    }

    /** No listing can be fetched without the store. */
    public SkuDetails getPurchaseListingDetails(String productId) {
        return null;
    }

    /** Holds only for details of a purchase that is on record right now. */
    public boolean verifyPurchase(TransactionDetails details) {
        if (details == null || details.purchaseInfo == null || details.purchaseInfo.purchaseData == null) {
            return false;
        }
        PurchaseData data = details.purchaseInfo.purchaseData;
        synchronized (testPurchases) {
            return testPurchases.containsKey(data.productId)
                    && equal(testPurchases.get(data.productId), data.developerPayload);
        }
    }

    /** The store is not reachable: the purchase is refused and onBillingError is delivered. */
    public boolean purchase(Activity activity, String productId, String developerPayload) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && handler != null) {
                    handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
                }
            }
        });
        return false;
    }

    /** No purchase screen is ever started, so no result belongs to this processor. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Test hook: records a purchase of productId with this payload; a null payload removes it. */
    public static void setPurchasedForTest(String productId, String developerPayload) {
        synchronized (testPurchases) {
            if (developerPayload == null) {
                testPurchases.remove(productId);
            } else {
                testPurchases.put(productId, developerPayload);
            }
        }
    }

    /** Test hook: forgets every purchase set by tests. */
    public static void resetForTest() {
        synchronized (testPurchases) {
            testPurchases.clear();
        }
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
