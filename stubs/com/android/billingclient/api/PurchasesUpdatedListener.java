// Stand-in for the Play billing library's purchase flow listener, written for this app.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases is null when the response code is not OK. */
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
