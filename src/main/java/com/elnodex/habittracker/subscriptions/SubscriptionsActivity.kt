/*
 * Runs the premium subscription screen: it builds a BillingManager with itself as both the context
 * and the update listener, and hands it out through BillingManagerHolder so SubscriptionsDialog
 * can start purchases. Tapping the choose button opens that dialog. When purchase updates arrive,
 * each auto-renewing purchase with one of the three known plan SKUs is saved, and if the app then
 * counts as subscribed the user is sent to MainActivity. The manager is destroyed and cleared in
 * onDestroy.
 */
package com.elnodex.habittracker.subscriptions

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.elnodex.habittracker.BaseActivity
import com.elnodex.habittracker.MainActivity
import com.elnodex.habittracker.R
import com.elnodex.habittracker.subscriptions.billing.BillingManager
import com.elnodex.habittracker.subscriptions.billing.BillingManagerHolder
import com.elnodex.habittracker.subscriptions.billing.BillingUpdatesListener
import com.elnodex.habittracker.utils.isSubscribed
import com.elnodex.habittracker.utils.saveSubscriptionSku
import kotlinx.android.synthetic.main.activity_subscriptions.*

class SubscriptionsActivity : BaseActivity(), BillingManagerHolder, BillingUpdatesListener {

    // Billing
    private var billingManager: BillingManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_subscriptions)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // The listener only opens the dialog later, after a click, so it does not need
        // billingManager to exist yet.
        setupChooseButton()

        // Billing
        billingManager = BillingManager(this, this)
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume, so the title is applied again whenever the screen returns to the
        // foreground.
        toolbar.title = getString(R.string.become_premium_member)
    }

    override fun onDestroy() {
        if (billingManager != null) {
            // Nulled after destroy, so getBillingManager returns null rather than a destroyed
            // manager to any dialog that asks afterwards.
            billingManager!!.destroy()
            billingManager = null
        }
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    //Return the reference to the billing manager.
    override fun getBillingManager(): BillingManager? {
        // Null before onCreate has run and after onDestroy, so callers must handle null.
        return billingManager
    }

    override fun onBillingClientSetupFinished() {
    }

    override fun onConsumeFinished(token: String, @BillingClient.BillingResponse result: Int) {
    }

    override fun onPurchasesUpdated(purchases: List<Purchase>) {
        for (purchase in purchases) {
            // Purchases that do not auto-renew are skipped, and a SKU outside the three listed
            // falls through the when without being saved.
            if (purchase.isAutoRenewing) {
                val sku = purchase.sku
                when (sku) {
                    "premium_user_month" -> saveSubscriptionSku(this, "premium_user_month")
                    "premium_user_3_months_correct" -> saveSubscriptionSku(this, "premium_user_3_months_correct")
                    "premium_user_6_month" -> saveSubscriptionSku(this, "premium_user_6_month")
                }
            }
        }

        // Checked after the loop whether or not anything was saved in this call.
        if(isSubscribed(this)){
            val intent = Intent(this, MainActivity::class.java)
            // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
            // activities above it, including this one, are finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
    }

    private fun setupChooseButton() {
        chooseSubscriptionButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val subscriptionsDialog = SubscriptionsDialog()
                // The class's canonical name is used as the fragment tag.
                subscriptionsDialog.show(supportFragmentManager, SubscriptionsDialog::class.java.canonicalName)
            }
        })
    }
}
