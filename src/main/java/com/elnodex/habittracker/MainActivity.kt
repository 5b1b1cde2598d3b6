/*
 * Hosts the main screen: a toolbar with a navigation drawer whose items swap the task and
 * notification fragments or open sharing, the tutorial or subscriptions. On create it starts the
 * tutorial once, and otherwise shows the task list and counts launches toward a rate prompt. A
 * BillingManager created here reports purchases back through the listener methods, which store the
 * current auto-renewing subscription sku; onDestroy destroys and drops it. Every drawer action
 * waits for the drawer to finish closing, through a one-shot drawer listener that removes itself
 * when it runs.
 */
package com.elnodex.habittracker

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.view.MenuItem
import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.elnodex.habittracker.reminders.NotificationsFragment
import com.elnodex.habittracker.subscriptions.SubscriptionsActivity
import com.elnodex.habittracker.subscriptions.billing.BillingManager
import com.elnodex.habittracker.subscriptions.billing.BillingUpdatesListener
import com.elnodex.habittracker.tutorial.TutorialActivity
import com.elnodex.habittracker.user_tasks.TasksFragment
import com.elnodex.habittracker.utils.isSubscribed
import com.elnodex.habittracker.utils.isTutorialShown
import com.elnodex.habittracker.utils.readAppLaunchCount
import com.elnodex.habittracker.utils.saveAppLaunchCount
import com.elnodex.habittracker.utils.saveSubscriptionSku
import com.elnodex.habittracker.utils.setTutorialShown
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener, BillingUpdatesListener {

    companion object {

        /**
         * rateApp appends packageName to this to build the store details page address.
         */
        const val APP_DETAILS_URL = "http://play.google.com/store/apps/details?id="

        /**
         * Marks the launch count once the user rated or declined.
         */
        const val APP_RATED_CODE = -1
        /**
         * Launch count at which the rate dialog is offered. Counting stops at this value until a
         * dialog button or a cancel resets it.
         */
        const val APP_LAUNCH_COUNT_FOR_RATE = 5
        const val SHOW_RATE_DIALOG_DELAY = 500L

        const val TUTORIAL_REQUEST_CODE = 0
    }

    // Nullable so onDestroy can drop it; every use goes through a safe call.
    private var billingManager: BillingManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupToolbarAndDrawer()

        // Created before the tutorial branch, so billing starts on every create, first launch
        // included.
        billingManager = BillingManager(this, this)

        when {
            // The flag is set right after starting the tutorial, so even if the user leaves it
            // without OK, it never starts again by itself. No fragment is added in this branch;
            // onActivityResult adds the task list only on OK.
            isTutorialShown(this).not() -> {
                startActivityForResult(
                    TutorialActivity.newInstance(
                        this,
                        true
                    ), TUTORIAL_REQUEST_CODE
                )
                setTutorialShown(this)
            }
            else -> {
                // Keeping the root list off the back stack means Back from it leaves the activity
                // instead of popping to an empty container.
                changeFragment(TasksFragment(), backStack = false)
                // Runs only when the tutorial was already shown, so the first launch is not
                // counted. Every later onCreate counts, including recreations after rotation.
                maybeShowRateDialog()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from another screen re-reads purchases. It does so
        // only when the billing client's last response code was OK.
        if (billingManager?.billingClientResponseCode == BillingClient.BillingResponse.OK) {
            billingManager?.queryPurchases()
        }
    }

    override fun onDestroy() {
        // Destroyed before super.onDestroy and set to null, so any later safe call does nothing.
        billingManager?.destroy()
        billingManager = null
        super.onDestroy()
    }

    private fun setupToolbarAndDrawer() {
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        ).apply {
            drawerLayout.addDrawerListener(this)
            syncState()
        }
        navigationView.setNavigationItemSelectedListener(this)

        // Read once at setup. A subscription stored later does not hide the item until the
        // activity is recreated.
        if (isSubscribed(this)) navigationView.menu.findItem(R.id.upgrade).isVisible = false
    }

    override fun onBackPressed() {
        // Back closes an open drawer first and only navigates back when it is already closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        }
        else {
            super.onBackPressed()
        }
    }

    override val containerId: Int
        get() = R.id.mainContainer

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK shows the task list. Any other result leaves the container empty.
        if (requestCode == TUTORIAL_REQUEST_CODE && resultCode == RESULT_OK) {
            changeFragment(TasksFragment(), backStack = false)
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        drawerLayout.closeDrawer(GravityCompat.START)

        when (item.itemId) {
            R.id.habits   -> {
                // The container is empty when the first tutorial ended without OK.
                if (supportFragmentManager.fragments.lastOrNull() is TasksFragment) {
                    //no op
                }
                else {
                    // The fragment swap waits until the drawer close started above has finished.
                    // selectMenuItem then removes this listener and checks the item.
                    drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {

                        override fun onDrawerClosed(drawerView: View) {

                            // Replaces the container's content and adds the change to the back
                            // stack, so Back returns to the previous fragment.
                            changeFragment(TasksFragment(), add = false)
                            selectMenuItem(this, item)
                        }
                    })
                }
                // Returns true even when the fragment was already showing and nothing changed.
                return true
            }

            R.id.notifications -> {
                if (supportFragmentManager.fragments.lastOrNull() is NotificationsFragment) {
                    //no op
                }
                else {
                    drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {

                        override fun onDrawerClosed(drawerView: View) {

                            changeFragment(NotificationsFragment())
                            selectMenuItem(this, item)
                        }
                    })
                }
                return true
            }

            R.id.recommend_app -> {
                // The share chooser opens only after the drawer has closed. The listener removes
                // itself afterwards, so it fires once.
                drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {

                    override fun onDrawerClosed(drawerView: View) {

                        val sendIntent = Intent()
                        sendIntent.action = Intent.ACTION_SEND
                        sendIntent.type = "text/plain"
                        sendIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            getString(
                                R.string.share_message_recommend,
                                getString(R.string.app_name),
                                packageName
                            )
                        )
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.recommend_app)))
                        drawerLayout.removeDrawerListener(this)
                    }
                })
                return true
            }

            R.id.tutorial      -> {
                drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {

                    override fun onDrawerClosed(drawerView: View) {

                        // Removed before starting the tutorial, so a later drawer close does not
                        // start it again.
                        drawerLayout.removeDrawerListener(this)
                        startActivity(TutorialActivity.newInstance(this@MainActivity))
                    }
                })

                return true
            }

            R.id.upgrade -> {
                drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {

                    override fun onDrawerClosed(drawerView: View) {

                        drawerLayout.removeDrawerListener(this)
                        startActivity(Intent(this@MainActivity, SubscriptionsActivity::class.java))
                    }
                })

                return true
            }
        }
        // Any other menu id is reported as not handled.
        return false
    }

    override fun onBillingClientSetupFinished() {
        //no-op
    }

    override fun onPurchasesUpdated(purchases: List<Purchase>) {
        // The stored sku is overwritten first, so only a purchase in this list can set it. Each
        // auto-renewing purchase with a known sku then overwrites it, and the last one wins. For
        // example, with renewing purchases premium_user_month and then premium_user_6_month in
        // that order, premium_user_6_month is stored. Non-renewing and unknown skus are skipped.
        saveSubscriptionSku(this, "")
        purchases.forEach {
            if (it.isAutoRenewing) {
                when (it.sku) {
                    "premium_user_month" -> {
                        saveSubscriptionSku(this, "premium_user_month")
                    }
                    "premium_user_6_month" -> {
                        saveSubscriptionSku(this, "premium_user_6_month")
                    }
                    "premium_user_3_months_correct" -> {
                        saveSubscriptionSku(this, "premium_user_3_months_correct")
                    }
                }
            }
        }
    }

    override fun onConsumeFinished(token: String, result: Int) {
        //no-op
    }

    // Opens the drawer if closed and closes it if open.
    fun toggleDrawer() {
        when (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            true  -> drawerLayout.closeDrawer(GravityCompat.START)
            false -> drawerLayout.openDrawer(GravityCompat.START)
        }
    }

    // Removes the one-shot listener that called it. It then checks only the chosen item and
    // unchecks every other entry in the drawer menu.
    private fun selectMenuItem(listener: DrawerLayout.SimpleDrawerListener, item: MenuItem) {
        drawerLayout.removeDrawerListener(listener)

        for (index in 0 until navigationView.menu.size()) {
            navigationView.menu.getItem(index).isChecked = navigationView.menu.getItem(index) == item
        }
    }

    private fun maybeShowRateDialog() {
        // APP_RATED_CODE stops all prompting. Below 5 the count goes up by one per create. For
        // example, a stored 4 becomes 5, and on the next create the dialog is scheduled without
        // changing the count. After "later" or a cancel resets it to 0, five more counted creates
        // bring it back to 5, and the dialog shows on the sixth.
        var appLaunchCount = readAppLaunchCount(this)
        if (appLaunchCount != APP_RATED_CODE) {
            if (appLaunchCount >= APP_LAUNCH_COUNT_FOR_RATE) {
                // Shown after a 500 ms delay on the main thread, unless this activity is gone by then;
                // a rotated one shows its own.
                Handler().postDelayed({ if (!isFinishing && !isDestroyed) buildRateDialog().show() }, SHOW_RATE_DIALOG_DELAY)
            }
            else {
                appLaunchCount++
                saveAppLaunchCount(this, appLaunchCount)
            }
        }
    }

    private fun buildRateDialog(): AlertDialog {
        // RateDialogStyle supplies the dialog's look. The window background is cleared below so
        // that style shows through.
        val builder = AlertDialog.Builder(this, R.style.RateDialogStyle)
        builder.setTitle(getString(R.string.rate_this_app))
        builder.setMessage(getString(R.string.rate_text))
        builder.setPositiveButton(getString(R.string.rate_now)) { dialogInterface: DialogInterface, _: Int ->
            rateApp(this)
            // Rating is stored as final even when no store app can open the link.
            saveAppLaunchCount(this, APP_RATED_CODE)
            dialogInterface.dismiss()
        }
        builder.setNeutralButton(getString(R.string.rate_later)) { dialogInterface: DialogInterface, _: Int ->
            saveAppLaunchCount(this, 0)
            dialogInterface.dismiss()
        }
        builder.setNegativeButton(getString(R.string.no_thanks)) { dialogInterface: DialogInterface, _: Int ->
            saveAppLaunchCount(this, APP_RATED_CODE)
            dialogInterface.dismiss()
        }
        // Dismissing by Back or by touching outside counts like "later" and restarts the launch
        // count.
        builder.setOnCancelListener { saveAppLaunchCount(this, 0) }

        return builder.create().apply {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The button colors are applied once the dialog is shown, when its buttons exist.
            setOnShowListener(DialogButtonColorListener(this))
        }
    }

    private fun rateApp(context: Context) {
        val uri = Uri.parse(APP_DETAILS_URL + packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // The store page opens only if some activity can handle the link; otherwise nothing opens.
        val intents = context.packageManager.queryIntentActivities(goToMarket, 0)
        if (intents.isNotEmpty()) {
            context.startActivity(goToMarket)
        }
    }
}
