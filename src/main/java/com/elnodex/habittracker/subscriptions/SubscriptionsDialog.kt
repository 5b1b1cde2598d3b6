/*
 * Shows the three subscription plans in a dialog and starts purchases through the BillingManager
 * taken from the host activity, which must implement BillingManagerHolder. onCreate fetches the
 * manager and any previously saved SKU, and onCreateView inflates the layout and caches its views.
 * onViewCreated starts an asynchronous price query and wires each plan button to
 * initiatePurchaseFlow with its fixed SKU. The query callback hides the progress overlay and then
 * either writes the localized prices onto the matching buttons or shows a toast explaining why no
 * products came back.
 */
package com.elnodex.habittracker.subscriptions

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.elnodex.habittracker.R
import com.elnodex.habittracker.subscriptions.billing.BillingConstants
import com.elnodex.habittracker.subscriptions.billing.BillingManager
import com.elnodex.habittracker.subscriptions.billing.BillingManagerHolder
import com.elnodex.habittracker.utils.gone
import com.elnodex.habittracker.utils.readSubscriptionSku
import com.elnodex.habittracker.utils.visible

class SubscriptionsDialog : DialogFragment() {

    /**
     * Nullable because they are only assigned in onCreateView, and every use goes through a safe
     * call.
     */
    private var closeButton: ImageView? = null
    private var oneMonthButton: Button? = null
    private var threeMonthsButton: Button? = null
    private var sixMonthsButton: Button? = null

    // SKUs for the product lists.
    private var skus: List<String>? = null

    //UI
    private var progressBar: FrameLayout? = null

    //Billing
    private var billingManager: BillingManager? = null

    companion object {
        private val TAG = SubscriptionsDialog::class.java.canonicalName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the host activity is not a BillingManagerHolder. The result is null
        // if the activity has already destroyed its manager.
        billingManager = (activity as BillingManagerHolder).getBillingManager()

        // skus stays null when no SKU is stored or the stored value is empty.
        val subscriptionSku = readSubscriptionSku(context)
        if (subscriptionSku != null && subscriptionSku.isNotEmpty()) {
            skus = listOf(subscriptionSku)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Removes the dialog's title bar. requestFeature has to run before the dialog gets its
        // content, which is why it comes first.
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)

        // attachToRoot is false because the dialog attaches the returned view itself.
        val rootView = inflater.inflate(R.layout.dialog_upgrade, container, false)

        closeButton = rootView.findViewById(R.id.closeButton)
        oneMonthButton = rootView.findViewById(R.id.oneMonthButton)
        threeMonthsButton = rootView.findViewById(R.id.threeMonthsButton)
        sixMonthsButton = rootView.findViewById(R.id.sixMonthsButton)
        progressBar = rootView.findViewById(R.id.progressBar)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only starts the query. Prices arrive later in the callback, possibly after the buttons
        // below are already clickable.
        loadSkuDetails()

        // For example, a saved "premium_user_month" gives [premium_user_month] for all three
        // buttons. With no saved SKU the list is null.
        val skusList: ArrayList<String>?
        if (skus != null && !skus!!.isEmpty()) {
            skusList = ArrayList(skus!!)
        } else {
            skusList = null
        }

        closeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })

        oneMonthButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // If billingManager is null, the click does nothing.
                billingManager?.initiatePurchaseFlow("premium_user_month", skusList, SkuType.SUBS)
            }
        })

        threeMonthsButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                billingManager?.initiatePurchaseFlow("premium_user_3_months_correct", skusList, SkuType.SUBS)
            }
        })

        sixMonthsButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                billingManager?.initiatePurchaseFlow("premium_user_6_month", skusList, SkuType.SUBS)
            }
        })
    }

    private fun loadSkuDetails() {
        // When the activity is gone or finishing, no query is made and the progress overlay is
        // never shown.
        if (activity != null && !activity!!.isFinishing) {
            progressBar?.visible()

            billingManager?.querySkuDetailsAsync(SkuType.SUBS, BillingConstants.getSkuList(SkuType.SUBS),
                    object : SkuDetailsResponseListener {
                        override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: MutableList<SkuDetails>?) {
                            // On a failed response the buttons keep their layout text, and the
                            // code is only logged.
                            if (responseCode != BillingClient.BillingResponse.OK) {
                                progressBar?.gone()
                                Log.d(TAG, "Unsuccessful query for type: " + SkuType.SUBS
                                        + ". Error code: " + responseCode)
                            } else if (skuDetailsList != null) {
                                // An OK response with an empty list is treated as a billing
                                // problem rather than as having no prices to show.
                                if (skuDetailsList!!.isEmpty()) {
                                    showBillingError()
                                } else {
                                    showPrices(skuDetailsList)
                                }
                                progressBar?.gone()
                            } else {
                                // A null list with an OK code just hides the overlay.
                                progressBar?.gone()
                            }
                        }
                    })
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showPrices(skuDetails: List<SkuDetails>) {
        // Entries with other SKUs are ignored, and a button whose SKU is absent keeps its current
        // text.
        for (i in skuDetails) {
            when(i.sku) {
                "premium_user_month" -> oneMonthButton?.text = getString(R.string.per_month_price, i.price)
                "premium_user_3_months_correct" -> threeMonthsButton?.text = getString(R.string.per_three_month_price, i.price)
                "premium_user_6_month" -> sixMonthsButton?.text = getString(R.string.per_six_month_price, i.price)
            }
        }
    }

    private fun showBillingError() {
        if (activity != null && (!activity!!.isFinishing)) {
            // If there is no manager, response stays null and the default message is shown.
            val response = if (billingManager != null) billingManager!!.getBillingClientResponseCode() else null
            val msgID =
                    if (response == null)
                        R.string.error_billing_default
                    else {
                        when (response) {
                            BillingResponse.BILLING_UNAVAILABLE -> R.string.error_billing_unavailable
                            // The client reports OK here, so the empty product list is shown as
                            // "no SKUs" rather than as billing being unavailable.
                            BillingResponse.OK -> R.string.error_no_skus
                            else -> R.string.error_billing_default
                        }
                    }
            Toast.makeText(context, msgID, Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
