package com.elnodex.habittracker.subscriptions.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to billing for one screen and hands that screen its subscriptions. Purchases are handed on
 * when the connection is set up, when queryPurchases() is called and when a purchase flow ends with OK.
 * Failed answers hand on nothing.
 */
public class BillingManager {

    private final Activity activity;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;

    // Not OK until the connection has answered.
    private int billingClientResponseCode = BillingResponse.SERVICE_DISCONNECTED;

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;

        billingClient = new BillingClient((responseCode, purchases) -> {
            if (responseCode == BillingResponse.OK && purchases != null) {
                listener.onPurchasesUpdated(purchases);
            }
        });
        billingClient.startConnection(responseCode -> {
            billingClientResponseCode = responseCode;
            if (responseCode == BillingResponse.OK) {
                listener.onBillingClientSetupFinished();
                queryPurchases();
            }
        });
    }

    /** The response code of the last connection answer. */
    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }

    public void queryPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(SkuType.SUBS);
        if (result.getResponseCode() == BillingResponse.OK) {
            listener.onPurchasesUpdated(result.getPurchasesList());
        }
    }

    public void querySkuDetailsAsync(String type, List<String> skus, SkuDetailsResponseListener listener) {
        billingClient.querySkuDetailsAsync(type, skus, listener);
    }

    /** oldSkus are the subscriptions this purchase replaces, or null. */
    public void initiatePurchaseFlow(String sku, ArrayList<String> oldSkus, String type) {
        billingClient.launchBillingFlow(activity, sku, oldSkus, type);
    }

    public void destroy() {
        billingClient.endConnection();
    }
}
