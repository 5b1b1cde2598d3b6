package com.elnodex.habittracker.subscriptions.billing;

/**
 * An activity that owns a BillingManager and lends it to its fragments.
 */
public interface BillingManagerHolder {
    BillingManager getBillingManager();
}
