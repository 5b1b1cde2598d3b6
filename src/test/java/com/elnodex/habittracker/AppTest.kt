package com.elnodex.habittracker

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import com.android.billingclient.api.BillingClient
import com.elnodex.habittracker.add_task.create_task.mvp.CreateTaskPresenterImpl
import com.elnodex.habittracker.add_task.models.Day
import com.elnodex.habittracker.add_task.models.Days
import com.elnodex.habittracker.add_task.models.DaysMode
import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.add_task.models.TaskType
import com.elnodex.habittracker.utils.setTutorialShown
import org.greenrobot.eventbus.EventBus
import org.junit.After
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

    /** Brings a started activity back to the front, as when the activity above it finishes. */
    fun returnTo(activity: Activity) {
        controllers.first { it.get() === activity }.pause().stop().restart().resume()
        idle()
    }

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

    @After
    fun closeActivities() {
        controllers.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        EventBus.getDefault().removeAllStickyEvents()
        BillingClient.setPurchasesForTest(null)
    }
}
