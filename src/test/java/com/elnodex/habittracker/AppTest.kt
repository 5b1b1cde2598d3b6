package com.elnodex.habittracker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.elnodex.habittracker.add_task.create_task.mvp.CreateTaskPresenterImpl
import com.elnodex.habittracker.add_task.models.Day
import com.elnodex.habittracker.add_task.models.Days
import com.elnodex.habittracker.add_task.models.DaysMode
import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.add_task.models.TaskType
import com.elnodex.habittracker.utils.saveSubscriptionSku
import com.elnodex.habittracker.utils.setTutorialShown
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.joda.time.DateTime
import java.time.Duration
import java.util.UUID

/**
 * Base of the tests: Robolectric starts HabitTrackerApplication from the manifest for each test, and
 * activities are started as Android starts them. Started activities are closed after each test, since
 * EventBus and the billing stand-in keep their state across tests.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: HabitTrackerApplication get() = RuntimeEnvironment.getApplication() as HabitTrackerApplication

    private val controllers = mutableListOf<ActivityController<*>>()

    fun <A : Activity> start(type: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(type, intent).also { controllers.add(it) }.setup().get().also { idle() }

    /** MainActivity after the tutorial was seen once, as on every launch but the first. */
    fun startMain(): MainActivity {
        setTutorialShown(app)
        return start(MainActivity::class.java)
    }

    /** Starts the activity that [from] asked for. */
    fun startNext(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        return start(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
    }

    /** The view of one habit in the list. */
    fun MainActivity.itemView(position: Int): View =
        findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)!!.itemView

    /** Taps a toolbar button, as the toolbar's menu does. */
    fun MainActivity.tapMenu(id: Int): MenuItem =
        findViewById<Toolbar>(R.id.toolbar).menu.findItem(id).also {
            findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
            idle()
        }

    /** Opens the drawer and taps one of its items, as a user does; the drawer then slides closed. */
    fun MainActivity.tapDrawerItem(id: Int) {
        toggleDrawer()
        slide()
        assertTrue(findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START))
        findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(id, 0)
        slide()
        assertFalse(findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START))
    }

    /** The drawer moves as it is drawn, frame by frame. */
    fun MainActivity.slide() {
        val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        repeat(20) {
            idle(50)
            window.decorView.draw(canvas)
        }
        idle()
    }

    /** Brings a started activity back to the front, as when the activity above it finishes. */
    fun returnTo(activity: Activity) {
        controllers.first { it.get() === activity }.pause().stop().restart().resume()
        idle()
    }

    /** Rotates a started activity: Android saves its state and makes it anew. */
    @Suppress("UNCHECKED_CAST")
    fun <A : Activity> rotate(activity: A): A =
        (controllers.first { it.get() === activity } as ActivityController<A>).recreate().get().also { idle() }

    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** A habit as the add screen makes it; today's entry is left to the list to fill in. */
    fun task(
        name: String,
        type: TaskType = TaskType.POSITIVE_HABIT,
        timesPerDay: Int = 1,
        days: Days = Days(Day.values().toList(), null, DaysMode.EVERY_DAY),
        completions: Map<DateTime, Int> = emptyMap(),
        date: DateTime = DateTime.now()
    ) = Task(UUID.randomUUID().toString(), date, name, R.drawable.ic_run, timesPerDay, days, completions.toMutableMap(), taskType = type)

    /** Stores the habits with their task indexes, as CreateTaskPresenterImpl does. */
    fun store(vararg tasks: Task) = tasks.forEach { CreateTaskPresenterImpl().createTask(app, it) }

    /** A subscriber from an earlier session: the SKU is stored, and billing has the purchase. */
    fun subscribe(sku: String = "premium_user_month") {
        BillingClient.setPurchasesForTest(listOf(Purchase(sku, true)))
        saveSubscriptionSku(app, sku)
    }

    @After
    fun closeActivities() {
        controllers.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        EventBus.getDefault().removeAllStickyEvents()
        BillingClient.setPurchasesForTest(null)
    }
}
