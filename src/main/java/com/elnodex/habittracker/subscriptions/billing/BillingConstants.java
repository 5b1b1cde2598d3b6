/*
 * Gives billing the SKUs to query: the subscription type gets the three subscription SKUs, and any
 * other type, null included, gets an empty list.
 */
package com.elnodex.habittracker.subscriptions.billing;

import com.android.billingclient.api.BillingClient.SkuType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The products the app sells. It sells subscriptions only.
 */
public final class BillingConstants {

    private static final String[] SUBSCRIPTION_SKUS = {
            "premium_user_month", "premium_user_3_months_correct", "premium_user_6_month"
    };

    private BillingConstants() {
    }

    public static List<String> getSkuList(String type) {
        if (SkuType.SUBS.equals(type)) {
            // The list is backed by the array and has a fixed size, so adding or removing throws.
            return Arrays.asList(SUBSCRIPTION_SKUS);
        }
        return Collections.emptyList();
    }
}
