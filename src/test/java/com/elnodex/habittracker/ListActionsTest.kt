/*
 * Drives the main habit list through its row gestures and toolbar actions, then checks what
 * results: stored completions, row icons and views, toasts, alarms, notifications and started
 * activities. Each test stores habits, starts the main screen and acts on rows by position. It
 * then calls idle so queued work runs, and reads state back from the repository or the row views.
 * todayCounts and the two View extensions are the shared probes. They give today's completion per
 * stored habit, the resource a row's icon came from, and whether a child view is visible.
 */
package com.elnodex.habittracker

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.elnodex.habittracker.add_task.models.Day
import com.elnodex.habittracker.add_task.models.Days
import com.elnodex.habittracker.add_task.models.DaysMode
import com.elnodex.habittracker.add_task.models.TaskType
import com.elnodex.habittracker.reminders.repository.RealmTaskIndexRepository
import com.elnodex.habittracker.reminders.repository.TaskIndexSpecification
import com.elnodex.habittracker.subscriptions.SubscriptionsActivity
import com.elnodex.habittracker.user_tasks.repository.RealmTaskRepository
import com.elnodex.habittracker.user_tasks.repository.TaskSpecification
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ListActionsTest : AppTest() {

    /**
     * Midnight of the current day, taken once per test instance; completions are keyed by midnight
     * instants, so todayCounts must look them up by this exact value.
     */
    private val today = DateTime.now().withTimeAtStartOfDay()

    /**
     * One entry per stored habit in query order; null where a habit has no entry for today, as for
     * a day its schedule does not need.
     */
    private fun todayCounts() = RealmTaskRepository().query(TaskSpecification()).map { it.completions[today] }

    /**
     * Robolectric records the resource id a drawable was created from, so icons are compared by
     * resource rather than by pixels.
     */
    private fun View.icon() = shadowOf(findViewById<ImageView>(R.id.iconImageView).drawable).createdFromResId

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun `a long tap marks today done with feedback, and undo takes it back once`() {
        store(task("Run", timesPerDay = 2))
        val main = startMain()
        main.itemView(0).performLongClick()
        idle()
        assertEquals(listOf(1), todayCounts())
        assertEquals(R.drawable.ic_check_24dp, main.itemView(0).icon())

        val undo = main.findViewById<View>(R.id.undoButton)
        undo.performClick()
        idle()
        assertEquals(listOf(0), todayCounts())
        assertFalse(undo.isClickable)
        // Advances the looper by the delay so the delayed swap back to the habit icon runs.
        idle(BaseTaskItem_CHANGE_ICON_DELAY)
        assertEquals(R.drawable.ic_run, main.itemView(0).icon())
    }

    @Test
    fun `a long tap the morning after the list was opened marks the new day`() {
        // The list opens at 23:00, and the clock then moves nine hours on to 08:00 the next day
        // before the activity resumes.
        val evening = DateTime(2026, 12, 16, 23, 0)
        DateTimeUtils.setCurrentMillisFixed(evening.millis)
        try {
            store(task("Run"))
            val main = startMain()
            DateTimeUtils.setCurrentMillisFixed(evening.plusHours(9).millis)
            returnTo(main)
            main.itemView(0).performLongClick()
            idle()
            // The tap lands on the new day's midnight key, while the day the list was opened keeps
            // an entry of 0.
            assertEquals(mapOf(evening.withTimeAtStartOfDay() to 0, evening.plusDays(1).withTimeAtStartOfDay() to 1),
                RealmTaskRepository().query(TaskSpecification()).single().completions)
        } finally {
            // Runs even when an assertion fails, so later tests see real time again.
            DateTimeUtils.setCurrentMillisSystem()
        }
    }

    @Test
    fun `long taps count a positive habit up to its target, a bad habit down to zero, and skip a day not needed`() {
        subscribe("premium_user_month")
        // Joda numbers Monday as 1 through Sunday as 7, so ordinals are compared with dayOfWeek
        // minus one; this keeps every Day but today's.
        val notToday = Day.values().filter { it.ordinal != today.dayOfWeek - 1 }
        store(task("Run"), task("Smoke", TaskType.BAD_HABIT, timesPerDay = 1),
            task("Gym", days = Days(notToday, null, DaysMode.SPECIFIC_DAYS)))
        val main = startMain()
        // Two long taps on each of the first two rows: Run stops at 1 and Smoke at 0, however many
        // taps follow.
        repeat(2) { position -> repeat(2) { main.itemView(position).performLongClick(); idle() } }
        assertEquals(listOf(1, 0, null), todayCounts())

        // A long tap on the day not needed only shows the toast; its count stays null.
        main.itemView(2).performLongClick()
        idle()
        assertEquals(main.getString(R.string.habits_no_needed_day), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(1, 0, null), todayCounts())

        // The row of the day not needed, recycled for a habit needed today, drops its overlay.
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // The holder at position 2 belongs to the Gym row, which shows the overlay for a day not
        // needed.
        val row = list.findViewHolderForAdapterPosition(2)!!
        assertTrue(row.itemView.shown(R.id.notNeededDayOverlay))
        @Suppress("UNCHECKED_CAST")
        (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(row, 0)
        assertFalse(row.itemView.shown(R.id.notNeededDayOverlay))
    }

    @Test
    fun `a tap cycles one habit through its views, the toolbar sets them all, and leaving resets them and delete mode`() {
        store(task("Run"), task("Read"))
        val main = startMain()
        val views = listOf(R.id.mainView, R.id.calendarView, R.id.chartView)
        // Fails unless exactly one of the three views is visible in that row.
        fun shownView(position: Int) = views.single { main.itemView(position).shown(it) }

        listOf(R.id.calendarView, R.id.chartView, R.id.mainView).forEach {
            main.itemView(0).performClick()
            idle()
            assertEquals(it, shownView(0))
        }
        assertEquals(R.id.mainView, shownView(1))

        val button = main.tapMenu(R.id.change_view_mode)
        assertEquals(listOf(R.id.calendarView, R.id.calendarView), listOf(shownView(0), shownView(1)))
        assertEquals(R.drawable.selector_headline_button, shadowOf(button.icon).createdFromResId)
        main.tapMenu(R.id.change_view_mode)
        assertEquals(listOf(R.id.chartView, R.id.chartView), listOf(shownView(0), shownView(1)))
        // Delete mode is entered just before leaving, so the return can be checked to have ended
        // it.
        main.tapMenu(R.id.delete)

        main.findViewById<View>(R.id.addTaskButton).performClick()
        // Finishes the screen the add button started, so main is resumed.
        startNext(main).finish()
        returnTo(main)
        assertEquals(listOf(R.id.mainView, R.id.mainView), listOf(shownView(0), shownView(1)))
        assertEquals(R.drawable.selector_calendar_button, shadowOf(button.icon).createdFromResId)
        assertTrue(button.isEnabled)
        main.itemView(0).performLongClick()
        idle()
        // Counts of 1 and 0 show that the long tap was taken as a completion rather than as a pick
        // in delete mode.
        assertEquals(listOf(1, 0), todayCounts())
    }

    @Test
    fun `delete removes the picked habits with their indexes, alarms and notifications, and renumbers the rest`() {
        val (run, read, walk) = listOf(task("Run"), task("Read"), task("Walk"))
        store(run, read, walk)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Storing three habits left three alarms scheduled.
        assertEquals(3, alarms.scheduledAlarms.size)
        // Posts a notification under Read's id hashCode, the id reminders use, so its removal can
        // be checked.
        app.getSystemService(NotificationManager::class.java).notify(read.id.hashCode(), android.app.Notification())

        val main = startMain()
        // The first delete tap enters picking mode, with a checkbox on each row.
        main.tapMenu(R.id.delete)
        assertTrue(main.itemView(1).shown(R.id.checkbox))
        main.itemView(1).performClick()
        idle()
        assertTrue(main.itemView(1).findViewById<CheckBox>(R.id.checkbox).isChecked)
        // Two taps on Run check it and uncheck it again, so only Read stays picked.
        main.itemView(0).performClick()
        main.itemView(0).performClick()
        idle()
        // The second delete tap removes the picked habits.
        main.tapMenu(R.id.delete)

        assertEquals(listOf("Run", "Walk"), RealmTaskRepository().query(TaskSpecification()).map { it.name })
        // Walk is renumbered to 1, so the indexes stay contiguous from 0 once Read is gone.
        assertEquals(listOf(run.id to 0, walk.id to 1), RealmTaskIndexRepository().query(TaskIndexSpecification()).map { it.taskId to it.taskIndex })
        assertEquals(2, alarms.scheduledAlarms.size)
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
        assertFalse(main.itemView(0).shown(R.id.checkbox))
        assertEquals(View.GONE, main.findViewById<View>(R.id.addTaskButton).visibility)
    }

    @Test
    fun `share sends the habit's name and best streak, then leaves share mode`() {
        // Completions on the two days before today give a best streak of 2, which the shared text
        // must carry.
        store(task("Run", completions = mapOf(today.minusDays(1) to 1, today.minusDays(2) to 1)))
        val main = startMain()
        // Fifty rounds of 20 ms real sleep plus 250 ms of looper time, so work that needs both
        // kinds of time has finished before sharing.
        repeat(50) { Thread.sleep(20); idle(250) }
        main.tapMenu(R.id.share)
        assertTrue(main.itemView(0).shown(R.id.shareIcon))
        main.itemView(0).performClick()
        idle()

        // The share starts a chooser, and the sending intent is carried in the chooser's
        // EXTRA_INTENT.
        val send = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(main.getString(R.string.share_progress_message, "Run", 2, main.getString(R.string.app_name), main.packageName),
            send.getStringExtra(Intent.EXTRA_TEXT))
        assertFalse(main.itemView(0).shown(R.id.shareIcon))
        // Once share mode has ended, a tap on the row starts nothing.
        main.itemView(0).performClick()
        idle()
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun `without a subscription habits past the second and bad habits are disabled and open the subscription screen`() {
        store(task("Run"), task("Smoke", TaskType.BAD_HABIT), task("Read"))
        val free = startMain()
        assertFalse(free.itemView(0).shown(R.id.failedTaskBackground))
        listOf(1, 2).forEach {
            assertTrue(free.itemView(it).shown(R.id.failedTaskBackground))
            free.itemView(it).performClick()
            assertEquals(SubscriptionsActivity::class.java.name, shadowOf(free).nextStartedActivity.component!!.className)
        }
        // Without a subscription, a long tap on the locked row leaves its count at 0.
        free.itemView(2).performLongClick()
        idle()
        assertEquals(listOf(0, 1, 0), todayCounts())

        subscribe("premium_user_3_months_correct")
        // A new main screen is started after subscribing, rather than the free one being reused.
        val subscriber = start(MainActivity::class.java)
        subscriber.itemView(2).performLongClick()
        idle()
        assertEquals(listOf(0, 1, 1), todayCounts())
        subscriber.itemView(2).performClick()
        idle()
        assertNull(shadowOf(subscriber).nextStartedActivity)
        assertTrue(subscriber.itemView(2).shown(R.id.calendarView))
    }

    private companion object {
        /**
         * Must be at least the delay the row waits before swapping its icon back, or the first
         * test reads the icon too early.
         */
        const val BaseTaskItem_CHANGE_ICON_DELAY = 1500L
    }
}
