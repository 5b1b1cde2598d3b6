/*
 * Tests of the Realm-backed habit and task-index stores and of the presenters that write to them:
 * a habit's round trip, the index given to a new habit, and the days that loadTasks fills in.
 * Every date is built from today's midnight, and each check reads the stored habits back through a
 * new RealmTaskRepository queried with TaskSpecification.
 */
package com.elnodex.habittracker

import com.elnodex.habittracker.add_task.create_task.mvp.CreateTaskPresenterImpl
import com.elnodex.habittracker.add_task.models.Day
import com.elnodex.habittracker.add_task.models.Days
import com.elnodex.habittracker.add_task.models.DaysMode
import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.add_task.models.TaskType
import com.elnodex.habittracker.reminders.NotificationMode
import com.elnodex.habittracker.reminders.PartOfDay
import com.elnodex.habittracker.reminders.models.TaskIndex
import com.elnodex.habittracker.reminders.repository.RealmTaskIndexRepository
import com.elnodex.habittracker.reminders.repository.TaskIndexByIdSpecification
import com.elnodex.habittracker.user_tasks.mvp.TasksPresenterImpl
import com.elnodex.habittracker.user_tasks.mvp.TasksView
import com.elnodex.habittracker.user_tasks.repository.RealmTaskRepository
import com.elnodex.habittracker.user_tasks.repository.TaskSpecification
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class TaskStoreTest : AppTest() {

    private val today = DateTime.now().withTimeAtStartOfDay()

    private fun stored() = RealmTaskRepository().query(TaskSpecification())

    @Test
    fun `a habit comes back from the database with every field it was stored with`() {
        // Schedule, completions, a custom reminder time, part of day and type are all set, so the
        // equality check after the round trip covers each of them.
        val task = Task(
            "id-1", today.minusDays(4).plusHours(9), "Swim", R.drawable.ic_cleaning, 4,
            Days(listOf(Day.TUESDAY, Day.SATURDAY), today.minusDays(2), DaysMode.EVERY_2_DAYS),
            mutableMapOf(today.minusDays(2) to 4, today to 1),
            notificationMode = NotificationMode.CUSTOM_TIME, customTime = today.plusHours(7).plusMinutes(5),
            partOfDay = PartOfDay.AM, taskType = TaskType.BAD_HABIT
        )
        RealmTaskRepository().add(task)
        assertEquals(listOf(task), stored())

        // update must overwrite the stored habit rather than add a second one for the list to stay
        // a single element.
        val updated = task.copy(completions = mutableMapOf(today to 2), notificationMode = NotificationMode.NO_REMINDER)
        RealmTaskRepository().update(updated)
        assertEquals(listOf(updated), stored())
    }

    @Test
    fun `a new habit takes the lowest task index that no habit uses`() {
        // Indexes 0, 1 and 3 are taken, so the lowest free one is 2 even though 3 is in use.
        listOf(0, 1, 3).forEach { RealmTaskIndexRepository().add(TaskIndex("row$it", "task$it", it)) }
        val task = task("Read")
        CreateTaskPresenterImpl().createTask(app, task)
        assertEquals(2, RealmTaskIndexRepository().query(TaskIndexByIdSpecification(task.id)).single().taskIndex)
    }

    @Test
    fun `loading fills in today by habit type and schedule, and a subscriber's missed bad-habit days`() {
        // Drops the day whose enum name equals today's US weekday name in upper case, leaving the
        // other days, so Gym is never due today.
        val notToday = Day.values().filter { it.name != today.dayOfWeek().getAsText(java.util.Locale.US).uppercase() }
        store(
            task("Run", timesPerDay = 2),
            task("Smoke", TaskType.BAD_HABIT, timesPerDay = 3, completions = mapOf(today.minusDays(3) to 1)),
            task("Gym", days = Days(notToday, null, DaysMode.SPECIFIC_DAYS)),
            task("Water", days = Days(null, today.minusDays(1), DaysMode.EVERY_2_DAYS))
        )
        val view = object : TasksView {
            override fun onTasksLoaded(tasks: List<Task>) {}
            override fun onTaskCompletionsChanged(task: Task, isIncrement: Boolean) {}
            override fun onChartDataReady(tasks: List<Task>) {}
        }
        TasksPresenterImpl().apply { bind(view) }.loadTasks(isPremiumUser = true)

        // The destructuring expects the query to return the habits in the order store was given
        // them.
        val (run, smoke, gym, water) = stored()
        assertEquals(mapOf(today to 0), run.completions)
        // Smoke's last entry is three days back, so the two days after it and today are each
        // expected to be filled with 3, its times per day, while the old entry stays 1.
        assertEquals(mapOf(today.minusDays(3) to 1) + (2 downTo 0).associate { today.minusDays(it) to 3 }, smoke.completions)
        assertFalse(gym.completions.containsKey(today))
        assertFalse(water.completions.containsKey(today))
    }
}
