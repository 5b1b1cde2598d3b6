package com.elnodex.habittracker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View
import com.elnodex.habittracker.reminders.NotificationsFragment
import com.elnodex.habittracker.subscriptions.SubscriptionsActivity
import com.elnodex.habittracker.tutorial.TutorialActivity
import com.elnodex.habittracker.user_tasks.TasksFragment
import com.elnodex.habittracker.utils.saveSubscriptionSku
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DrawerTest : AppTest() {

    /** Opens the drawer and taps one of its items, as a user does; the drawer then slides closed. */
    private fun MainActivity.tapDrawerItem(id: Int) {
        toggleDrawer()
        slide()
        assertTrue(findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START))
        findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(id, 0)
        slide()
        assertFalse(findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START))
    }

    /** The drawer moves as it is drawn, frame by frame. */
    private fun MainActivity.slide() {
        val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        repeat(20) {
            idle(50)
            window.decorView.draw(canvas)
        }
        idle()
    }

    private fun MainActivity.shownFragment() = supportFragmentManager.findFragmentById(R.id.mainContainer)

    @Test
    fun `drawer switches between the habit list and the reminders once it has closed`() {
        val main = startMain()
        main.tapDrawerItem(R.id.notifications)
        assertTrue(main.shownFragment() is NotificationsFragment)
        main.tapDrawerItem(R.id.habits)
        assertTrue(main.shownFragment() is TasksFragment)
        assertTrue(main.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.habits).isChecked)
    }

    @Test
    fun `tutorial from the drawer has a close button that goes back with RESULT_CANCELED`() {
        val main = startMain()
        main.tapDrawerItem(R.id.tutorial)
        val tutorial = startNext(main) as TutorialActivity
        val close = tutorial.findViewById<View>(R.id.closeButton)
        assertEquals(View.VISIBLE, close.visibility)
        close.performClick()
        assertTrue(tutorial.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tutorial).resultCode)
        assertTrue(main.shownFragment() is TasksFragment)
    }

    @Test
    fun `recommend the app shares the app name and package through a chooser`() {
        val main = startMain()
        main.tapDrawerItem(R.id.recommend_app)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals(main.getString(R.string.share_message_recommend, main.getString(R.string.app_name), main.packageName),
            send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun `upgrade opens the subscription screen and is hidden for a subscriber`() {
        val main = startMain()
        main.tapDrawerItem(R.id.upgrade)
        assertEquals(SubscriptionsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        saveSubscriptionSku(app, "premium_user_month")
        val subscriber = start(MainActivity::class.java)
        assertFalse(subscriber.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.upgrade).isVisible)
    }
}
