/*
 * Robolectric tests of the subscription flow against the BillingClient shown with them, which
 * connects with OK, finds no products, answers each purchase flow with BILLING_UNAVAILABLE and
 * reports only the purchases given to setPurchasesForTest. Purchases reach the app either through
 * that list before a screen starts or resumes, or straight through
 * MainActivity.onPurchasesUpdated, and each test checks the product id that readSubscriptionSku
 * reads back. The list sits in a static field, so it outlasts any one client.
 */
package com.elnodex.habittracker

import android.content.Intent
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.elnodex.habittracker.subscriptions.SubscriptionsActivity
import com.elnodex.habittracker.subscriptions.SubscriptionsDialog
import com.elnodex.habittracker.utils.readSubscriptionSku
import com.elnodex.habittracker.utils.saveSubscriptionSku
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SubscriptionsTest : AppTest() {

    /**
     * The dialog is found by its class's canonical name as tag; the cast and !! throw, failing the
     * test, if it is not shown or has no view yet.
     */
    private fun SubscriptionsActivity.dialogView(): View =
        (supportFragmentManager.findFragmentByTag(SubscriptionsDialog::class.java.canonicalName) as SubscriptionsDialog).view!!

    @Test
    fun `the subscription screen offers the plans, buys nothing over the stand-in, and goes back`() {
        val screen = start(SubscriptionsActivity::class.java)
        assertEquals(screen.getString(R.string.become_premium_member), screen.findViewById<Toolbar>(R.id.toolbar).title)

        screen.findViewById<View>(R.id.chooseSubscriptionButton).performClick()
        // Clicks are followed by idle() because BillingClient posts its answers to the main looper
        // rather than calling back at once.
        idle()
        val dialog = screen.dialogView()
        // With the empty product list the dialog is expected to hide its progress bar, toast
        // error_no_skus and keep its default button labels.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.progressBar).visibility)
        assertEquals(screen.getString(R.string.error_no_skus), ShadowToast.getTextOfLatestToast())
        assertEquals(screen.getString(R.string.upgrade_one_month), dialog.findViewById<Button>(R.id.oneMonthButton).text)
        // Whatever a plan button starts, launchBillingFlow answers BILLING_UNAVAILABLE with null
        // purchases, so no id is stored and no activity started.
        listOf(R.id.oneMonthButton, R.id.threeMonthsButton, R.id.sixMonthsButton).forEach {
            dialog.findViewById<View>(it).performClick()
            idle()
        }
        assertEquals("", readSubscriptionSku(screen))
        assertEquals(null, shadowOf(screen).nextStartedActivity)

        dialog.findViewById<View>(R.id.closeButton).performClick()
        idle()
        assertEquals(null, screen.supportFragmentManager.findFragmentByTag(SubscriptionsDialog::class.java.canonicalName))
        assertTrue(screen.onSupportNavigateUp())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun `a purchase that billing reports is stored and takes the user back to the habits`() {
        BillingClient.setPurchasesForTest(listOf(Purchase("premium_user_6_month", true)))
        val screen = start(SubscriptionsActivity::class.java)
        assertEquals("premium_user_6_month", readSubscriptionSku(screen))
        val back = shadowOf(screen).nextStartedActivity
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        // Checked with a bitwise and, so other flags may be set as well.
        assertTrue(back.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun `on resume the habits screen clears a lapsed subscription and keeps a renewing one`() {
        saveSubscriptionSku(app, "premium_user_month")
        val main = startMain()
        assertEquals("", readSubscriptionSku(main))

        BillingClient.setPurchasesForTest(listOf(Purchase("premium_user_3_months_correct", true)))
        returnTo(main)
        assertEquals("premium_user_3_months_correct", readSubscriptionSku(main))
    }

    @Test
    fun `only renewing purchases of the three plans count, and of several the last one is kept`() {
        val main = startMain()
        // Each purchase list is paired with the id expected afterwards: a non-renewing purchase
        // and the year plan store nothing, of two renewing ones the later wins, and a trailing
        // non-renewing one leaves the earlier renewing plan in place.
        val cases = listOf(
            listOf(Purchase("premium_user_month", false)) to "",
            listOf(Purchase("premium_user_year", true)) to "",
            listOf(Purchase("premium_user_month", true), Purchase("premium_user_6_month", true)) to "premium_user_6_month",
            listOf(Purchase("premium_user_6_month", true), Purchase("premium_user_month", false)) to "premium_user_6_month"
        )
        cases.forEach { (purchases, stored) ->
            main.onPurchasesUpdated(purchases)
            assertEquals(stored, readSubscriptionSku(main))
        }
    }
}
