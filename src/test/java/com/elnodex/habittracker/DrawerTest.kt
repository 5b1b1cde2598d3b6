/*
 * Tests the drawer of the main screen. Each tap opens the drawer, picks a menu item and then
 * slides the drawer shut, since the tests expect the screen to switch only after the drawer has
 * closed. The tests cover switching between the habit list and the reminders, the drawer after the
 * first tutorial is left without OK, the tutorial's close button, sharing the app, and the upgrade
 * item for free users and subscribers.
 */
package com.elnodex.habittracker

import android.app.Activity
import android.content.Intent
import android.support.design.widget.NavigationView
import android.view.View
import com.elnodex.habittracker.reminders.NotificationsFragment
import com.elnodex.habittracker.subscriptions.SubscriptionsActivity
import com.elnodex.habittracker.tutorial.TutorialActivity
import com.elnodex.habittracker.user_tasks.TasksFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DrawerTest : AppTest() {

    /**
     * The fragment in the main container, or null if none is shown.
     */
    private fun MainActivity.shownFragment() = supportFragmentManager.findFragmentById(R.id.mainContainer)

    @Test
    fun `drawer switches between the habit list and the reminders once it has closed`() {
        val main = startMain()
        main.tapDrawerItem(R.id.notifications)
        assertTrue(main.shownFragment() is NotificationsFragment)
        main.tapDrawerItem(R.id.habits)
        assertTrue(main.shownFragment() is TasksFragment)
        // Coming back to the list also checks the habits item again.
        assertTrue(main.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.habits).isChecked)
    }

    @Test
    fun `with the first tutorial ended without OK and no screen shown, the drawer opens habits and reminders`() {
        // With no setTutorialShown call this is a first launch, so main starts the tutorial and
        // waits for its result.
        val main = start(MainActivity::class.java)
        startNext(main).finish()
        // The tutorial's cancel result is delivered to main by hand.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idle()
        // After a cancel, no screen is put in the container.
        assertNull(main.shownFragment())
        main.tapDrawerItem(R.id.habits)
        assertTrue(main.shownFragment() is TasksFragment)
        // Back pops the habit list and leaves the container empty, yet the drawer still opens the
        // reminders.
        main.onBackPressed()
        idle()
        assertNull(main.shownFragment())
        main.tapDrawerItem(R.id.notifications)
        assertTrue(main.shownFragment() is NotificationsFragment)
    }

    @Test
    fun `tutorial from the drawer has a close button that goes back with RESULT_CANCELED`() {
        val main = startMain()
        // Opened from the drawer, the tutorial shows its close button.
        main.tapDrawerItem(R.id.tutorial)
        val tutorial = startNext(main) as TutorialActivity
        val close = tutorial.findViewById<View>(R.id.closeButton)
        assertEquals(View.VISIBLE, close.visibility)
        close.performClick()
        assertTrue(tutorial.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tutorial).resultCode)
        // Main still shows its habit list under the tutorial.
        assertTrue(main.shownFragment() is TasksFragment)
    }

    @Test
    fun `recommend the app shares the app name and package through a chooser`() {
        val main = startMain()
        main.tapDrawerItem(R.id.recommend_app)
        // Sharing goes through a chooser that wraps a plain-text send intent.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        // The text is the recommend message filled with the app name and the package name.
        assertEquals(main.getString(R.string.share_message_recommend, main.getString(R.string.app_name), main.packageName),
            send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun `upgrade opens the subscription screen and is hidden for a subscriber`() {
        val main = startMain()
        main.tapDrawerItem(R.id.upgrade)
        assertEquals(SubscriptionsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // A stored monthly SKU whose purchase billing also reports makes a new main screen hide
        // the upgrade item.
        subscribe("premium_user_month")
        val subscriber = start(MainActivity::class.java)
        assertFalse(subscriber.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.upgrade).isVisible)
    }
}
