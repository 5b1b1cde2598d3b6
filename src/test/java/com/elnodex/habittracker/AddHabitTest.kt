/*
 * Tests the add-habit flow on the real screens: picking a preset or typing a title, choosing icon,
 * completions and days, then saving. The helpers look up views in whichever fragment fills the
 * main container, and they run the main looper after each tap. That way fragment switches and
 * posted work are done before the next check. The tests check what reaches the task and task-index
 * repositories and the alarm manager, and what the habit list shows afterwards.
 */
package com.elnodex.habittracker

import android.app.AlarmManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.elnodex.habittracker.add_task.AddTaskActivity
import com.elnodex.habittracker.add_task.create_task.CreateTaskFragment
import com.elnodex.habittracker.add_task.models.Day
import com.elnodex.habittracker.add_task.models.DaysMode
import com.elnodex.habittracker.add_task.models.TaskType
import com.elnodex.habittracker.add_task.views.DayView
import com.elnodex.habittracker.subscriptions.SubscriptionsActivity
import com.elnodex.habittracker.reminders.repository.RealmTaskIndexRepository
import com.elnodex.habittracker.reminders.repository.TaskIndexSpecification
import com.elnodex.habittracker.user_tasks.repository.RealmTaskRepository
import com.elnodex.habittracker.user_tasks.repository.TaskSpecification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AddHabitTest : AppTest() {

    /** The screen on top: a created habit's screen lies over the preset list, which has the same ids. */
    private fun <V : View> AddTaskActivity.find(id: Int): V =
        supportFragmentManager.findFragmentById(R.id.mainContainer)!!.view!!.findViewById(id)

    /**
     * Runs the looper after the tap, so any fragment change the tap causes is done before the next
     * lookup.
     */
    private fun AddTaskActivity.click(id: Int) {
        find<View>(id).performClick()
        idle()
    }

    /**
     * The !! fails the test if no holder is bound at that position.
     */
    private fun RecyclerView.clickItem(position: Int) {
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    @Test
    fun `a preset habit with its icon, completions and days is stored, reminded and listed, also after a restart`() {
        val main = startMain()
        main.findViewById<View>(R.id.addTaskButton).performClick()
        // The add button only asks for the next activity; startNext starts it with the intent it
        // was given.
        val add = startNext(main) as AddTaskActivity

        // Item 1 of the preset list, shown by the title check to be the cycling preset.
        add.findViewById<RecyclerView>(R.id.recyclerView).clickItem(1)
        assertEquals(add.getString(R.string.preset_cycle), add.find<TextView>(R.id.title).text)

        // The icon opens a picker whose list has the same view id, so find reaches the picker's
        // list, not the preset list.
        add.click(R.id.iconImageView)
        add.find<RecyclerView>(R.id.recyclerView).clickItem(3)
        assertEquals(R.drawable.ic_workout, shadowOf(add.find<ImageView>(R.id.iconImageView).drawable).createdFromResId)

        // The count starts at 1, so two taps give 3.
        repeat(2) { add.click(R.id.addCompletions) }
        assertEquals("3", add.find<TextView>(R.id.completionTextView).text)

        add.click(R.id.daysLayout)
        // The stored days below show this tap turns Sunday off and leaves the other six days on.
        add.click(R.id.sunday)
        // Going back through the activity lets the days screen post its choice before it is
        // popped.
        add.onBackPressed()
        idle()
        assertEquals(add.getString(R.string.create_habit_specific_days), add.find<TextView>(R.id.daysTextView).text)

        // A rotation keeps the icon, completions and days picked.
        val rotated = rotate(add)
        assertEquals(R.drawable.ic_workout, shadowOf(rotated.find<ImageView>(R.id.iconImageView).drawable).createdFromResId)
        assertEquals("3", rotated.find<TextView>(R.id.completionTextView).text)
        assertEquals(add.getString(R.string.create_habit_specific_days), rotated.find<TextView>(R.id.daysTextView).text)

        // Saving stores the habit and finishes the activity.
        rotated.click(R.id.saveButton)
        assertTrue(rotated.isFinishing)

        // single() fails unless exactly one habit was stored.
        val stored = RealmTaskRepository().query(TaskSpecification()).single()
        assertEquals(add.getString(R.string.preset_cycle), stored.name)
        assertEquals(R.drawable.ic_workout, stored.iconId)
        assertEquals(3, stored.timesPerDay)
        assertEquals(DaysMode.SPECIFIC_DAYS, stored.days?.daysMode)
        assertEquals(Day.values().toList() - Day.SUNDAY, stored.days?.days)
        // The new habit gets one task index, numbered 0.
        assertEquals(0, RealmTaskIndexRepository().query(TaskIndexSpecification()).single().taskIndex)
        assertNotNull(shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm)

        // Resuming the main screen reloads its list, which now holds the saved habit.
        returnTo(main)
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(stored.name, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.nameTextView).text)

        // Runs the application's start-up again and opens a new main screen, as after a relaunch,
        // so the name must be read back from the database.
        app.onCreate()
        val restarted = startMain()
        assertEquals(stored.name, restarted.findViewById<RecyclerView>(R.id.recyclerView)
            .findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.nameTextView).text)
    }

    /**
     * Opens the add screen directly, with no main screen under it.
     */
    private fun openAddScreen(): AddTaskActivity = start(AddTaskActivity::class.java)

    @Test
    fun `the break-habit tab sends a free user to the subscription screen, and a typed title opens the habit`() {
        val add = openAddScreen()
        // The break-habit tab shows its description, and for a user without a subscription item 0
        // opens the subscription screen instead of a habit.
        add.click(R.id.breakHabitButton)
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.badHabitsDescription).visibility)
        add.findViewById<RecyclerView>(R.id.recyclerView).clickItem(0)
        assertEquals(SubscriptionsActivity::class.java.name, shadowOf(add).nextStartedActivity.component!!.className)

        add.click(R.id.formHabitButton)
        val title = add.findViewById<EditText>(R.id.taskTitleEditText)
        // A title of spaces hides the arrow, and a real title shows it.
        title.setText("   ")
        assertEquals(View.GONE, add.findViewById<View>(R.id.editTextArrow).visibility)
        title.setText("Meditate")
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.editTextArrow).visibility)
        // The keyboard's go action opens the habit screen with the typed title and the star icon.
        title.onEditorAction(EditorInfo.IME_ACTION_GO)
        idle()
        assertEquals("Meditate", add.find<TextView>(R.id.title).text)
        assertEquals(R.drawable.ic_star, shadowOf(add.find<ImageView>(R.id.iconImageView).drawable).createdFromResId)

        // A habit screen made with no name shows the default one.
        add.changeFragment(CreateTaskFragment.newInstance(null, null, TaskType.POSITIVE_HABIT))
        idle()
        assertEquals(CreateTaskFragment.DEFAULT_NAME, add.find<TextView>(R.id.title).text)
    }

    @Test
    fun `completions stay within 1 and 12, and the days screen hands on its choice`() {
        val add = openAddScreen()
        add.findViewById<RecyclerView>(R.id.recyclerView).clickItem(0)
        // Subtracting at 1 keeps 1, and 15 additions from 1 stop at 12.
        add.click(R.id.subCompletions)
        assertEquals("1", add.find<TextView>(R.id.completionTextView).text)
        repeat(15) { add.click(R.id.addCompletions) }
        assertEquals("12", add.find<TextView>(R.id.completionTextView).text)

        add.click(R.id.daysLayout)
        // The check below shows that tapping every day leaves only Sunday active.
        Day.values().forEach { add.click(resources[it]!!) }
        Day.values().forEach { assertEquals(it == Day.SUNDAY, add.find<DayView>(resources[it]!!).isActive) }
        // Every-two-days mode takes over from the chosen days, and the days text says so.
        add.click(R.id.everyTwoDaysField)
        add.onBackPressed()
        idle()
        assertEquals(add.getString(R.string.task_days_every_two_days), add.find<TextView>(R.id.daysTextView).text)

        add.click(R.id.daysLayout)
        add.click(R.id.specificDaysField)
        // Tapping all days but the last brings the choice to all seven, which is shown and stored
        // as every day.
        Day.values().dropLast(1).forEach { add.click(resources[it]!!) }
        add.onBackPressed()
        idle()
        assertEquals(add.getString(R.string.create_habit_every_day), add.find<TextView>(R.id.daysTextView).text)

        add.click(R.id.saveButton)
        // The every-day mode is stored with all seven days listed.
        val days = RealmTaskRepository().query(TaskSpecification()).single().days!!
        assertEquals(DaysMode.EVERY_DAY, days.daysMode)
        assertEquals(Day.values().toList(), days.days)
    }

    /**
     * Maps each Day to the view id of its toggle on the days screen.
     */
    private val resources = mapOf(
        Day.MONDAY to R.id.monday, Day.TUESDAY to R.id.tuesday, Day.WEDNESDAY to R.id.wednesday,
        Day.THURSDAY to R.id.thursday, Day.FRIDAY to R.id.friday, Day.SATURDAY to R.id.saturday, Day.SUNDAY to R.id.sunday
    )
}
