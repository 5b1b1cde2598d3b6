/*
 * Tests the main screen's habit list: how stored habits are drawn, how the add button caps how
 * many habits a user may have, and how list items compare. Habits are stored directly through the
 * base class helpers, not through the add screen. Each main screen is started only after the
 * habits and subscription it should see are in place, since a screen reads them when it starts.
 */
package com.elnodex.habittracker

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.elnodex.habittracker.add_task.AddTaskActivity
import com.elnodex.habittracker.add_task.models.TaskType
import com.elnodex.habittracker.subscriptions.SubscriptionsActivity
import com.elnodex.habittracker.user_tasks.BadHabitTaskItem
import com.elnodex.habittracker.user_tasks.PositiveHabitTaskItem
import com.elnodex.habittracker.user_tasks.repository.RealmTaskRepository
import com.elnodex.habittracker.user_tasks.repository.TaskSpecification
import eu.davidea.flexibleadapter.FlexibleAdapter
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HabitListTest : AppTest() {

    /**
     * Completions are keyed by the start of a day, so the test's dates are too.
     */
    private val today = DateTime.now().withTimeAtStartOfDay()

    @Test
    fun `stored habits show as a grid with today filled in, and their charts come from the background`() {
        val main = startMain()
        // With nothing stored, the empty state shows and the list is hidden.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.emptyState).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.recyclerView).visibility)

        subscribe("premium_user_month")
        // Run was made three days ago and reached its 2 completions on each of the two days before
        // today.
        val run = task("Run", timesPerDay = 2, completions = mapOf(today.minusDays(1) to 2, today.minusDays(2) to 2),
            date = DateTime.now().minusDays(3))
        store(run, task("Smoke", TaskType.BAD_HABIT, timesPerDay = 3))
        val list = start(MainActivity::class.java)

        val adapter = list.findViewById<RecyclerView>(R.id.recyclerView).adapter as FlexibleAdapter<*>
        // Positive and bad habits use different item types.
        assertTrue(adapter.getItem(0) is PositiveHabitTaskItem)
        assertTrue(adapter.getItem(1) is BadHabitTaskItem)
        assertEquals(View.GONE, list.findViewById<View>(R.id.emptyState).visibility)
        // Opening the list adds today's entry to each habit: 0 for Run, and 3, its times per day,
        // for the bad habit.
        assertEquals(listOf(0, 3), RealmTaskRepository().query(TaskSpecification()).map { it.completions[today] })
        assertEquals("Run", list.itemView(0).findViewById<TextView>(R.id.nameTextView).text)
        // Shows 2, Run's times per day, while today has 0 done.
        assertEquals("2", list.itemView(0).findViewById<TextView>(R.id.completionTextView).text)

        val lastStreak = list.itemView(0).findViewById<TextView>(R.id.lastStreak)
        // Streaks arrive from a background thread, so the loop sleeps and runs the looper until
        // the text is set, for at most 100 rounds.
        repeat(100) {
            if (lastStreak.text.isNullOrEmpty()) {
                Thread.sleep(20)
                idle(250)
            }
        }
        // Two full days just before today give a last streak and a best streak of 2.
        assertEquals(list.getString(R.string.last_streak, 2), lastStreak.text)
        assertEquals(list.getString(R.string.best_streak, 2), list.itemView(0).findViewById<TextView>(R.id.bestStreak).text)
    }

    @Test
    fun `the add button stops a free user at two habits and a subscriber at six`() {
        // With two habits, a free user's add button is hidden, and a click opens the subscription
        // screen.
        store(task("Run"), task("Read"))
        val free = startMain()
        val add = free.findViewById<View>(R.id.addTaskButton)
        assertEquals(View.GONE, add.visibility)
        add.performClick()
        assertEquals(SubscriptionsActivity::class.java.name, shadowOf(free).nextStartedActivity.component!!.className)

        // With the six-month subscription and five habits, the button shows and opens the add
        // screen.
        subscribe("premium_user_6_month")
        store(task("Walk"), task("Cycle"), task("Swim"))
        val subscriber = start(MainActivity::class.java)
        val addMore = subscriber.findViewById<View>(R.id.addTaskButton)
        assertEquals(View.VISIBLE, addMore.visibility)
        addMore.performClick()
        assertEquals(AddTaskActivity::class.java.name, shadowOf(subscriber).nextStartedActivity.component!!.className)

        // At six habits the button is hidden, and a click starts nothing.
        store(task("Sleep"))
        val full = start(MainActivity::class.java)
        assertEquals(View.GONE, full.findViewById<View>(R.id.addTaskButton).visibility)
        full.findViewById<View>(R.id.addTaskButton).performClick()
        assertNull(shadowOf(full).nextStartedActivity)
    }

    @Test
    fun `a habit's items with the same id are one item, also in a hashed set`() {
        val run = task("Run")
        // A copy with a new name but the same id gives an equal item with an equal hash, so the
        // set keeps one.
        assertEquals(1, setOf(PositiveHabitTaskItem(run, true), PositiveHabitTaskItem(run.copy(name = "Jog"), true)).size)
    }
}
