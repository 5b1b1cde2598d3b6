// Stand-in for the Play billing library's connection listener, written for this app.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);
}
