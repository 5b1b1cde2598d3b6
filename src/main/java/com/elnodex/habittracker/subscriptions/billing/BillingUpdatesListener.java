package com.elnodex.habittracker.subscriptions.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * What a screen that holds a BillingManager hears from it.
 */
public interface BillingUpdatesListener {
    void onBillingClientSetupFinished();

    void onConsumeFinished(String token, int result);

    void onPurchasesUpdated(List<Purchase> purchases);
}
