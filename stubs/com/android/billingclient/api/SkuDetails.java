// Stand-in for the Play billing library's SkuDetails, written for this app: a product id and its price text.
// The billing stand-in has no products, so nothing builds these yet.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
