// Stand-in for the in-app billing helper (IabHelper): a local store that talks to no billing service.
package com.welvitix.slickwatchface.inappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The store answers at once, on the calling thread: set-up succeeds, every queried SKU is listed at
 * one price tier, and nothing is owned. A purchase does not go through; no payment screen is shown.
 * The store counts a SKU as paid only when it is in {@link #sPaidPurchases}, which the app never
 * fills (only tests in this package do).
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /** The price every listed SKU shows. */
    static final String PRICE = "$0.99";

    /** SKU -> purchase of the items the store counts as paid. Empty in the app. */
    static final Map<String, Purchase> sPaidPurchases = new HashMap<String, Purchase>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /** No signatures are checked here, so the public key is not used. */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        Log.d(TAG, "startSetup");
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * The paid items, and when querySkuDetails is set a listing for each SKU of moreSkus.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus)
            throws IabException {
        Inventory inventory = new Inventory();
        for (Purchase purchase : sPaidPurchases.values()) {
            inventory.addPurchase(purchase);
        }
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                inventory.addSkuDetails(sku, new SkuDetails(PRICE));
            }
        }
        Log.d(TAG, "queryInventory " + moreSkus + " paid " + sPaidPurchases.keySet());
        return inventory;
    }

    /**
     * Finishes at once: the listener gets the purchase of a paid SKU, otherwise a failed result and
     * no purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        Purchase purchase = sPaidPurchases.get(sku);
        Log.d(TAG, "launchPurchaseFlow " + sku + " paid " + (purchase != null));
        if (purchase != null) {
            listener.onIabPurchaseFinished(
                    new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else {
            listener.onIabPurchaseFinished(
                    new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not completed"),
                    null);
        }
    }

    /** No payment screen is ever started, so no activity result belongs to the store. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
