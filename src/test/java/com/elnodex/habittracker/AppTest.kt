package com.elnodex.habittracker

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.elnodex.habittracker.utils.setTutorialShown
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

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

    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    @After
    fun closeActivities() {
        controllers.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        EventBus.getDefault().removeAllStickyEvents()
        BillingClient.setPurchasesForTest(null)
    }
}
