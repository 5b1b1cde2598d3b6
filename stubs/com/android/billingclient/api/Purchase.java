// Stand-in for the Play billing library's Purchase, written for this app: a product id and whether it renews.
// Tests build these for BillingClient.setPurchasesForTest.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    private final String sku;
    private final boolean autoRenewing;

    public Purchase(String sku, boolean autoRenewing) {
        this.sku = sku;
        this.autoRenewing = autoRenewing;
    }

    public String getSku() {
        return sku;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    /** The answer of BillingClient.queryPurchases. */
    public static class PurchasesResult {

        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
