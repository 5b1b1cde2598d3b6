/*
 * Exercises the reminders screen, and the alarm and notification paths behind it, on a fixed
 * clock. Tests open the screen from the drawer and tap its containers and rows. They then read the
 * saved mode, the shadow AlarmManager's alarms and the shadow NotificationManager's notifications.
 * fireNextAlarm moves the clock to the next trigger and sends its PendingIntent, so receivers run
 * as on a device; receivers are also called directly to check who is reminded and how snoozes
 * replace each other. A subscription changes which rows open and which actions a notification
 * carries.
 */
package com.elnodex.habittracker

import android.app.AlarmManager
import android.app.NotificationManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.add_task.models.TaskType
import com.elnodex.habittracker.reminders.AllNotificationsMode
import com.elnodex.habittracker.reminders.NotificationMode
import com.elnodex.habittracker.reminders.NotificationsFragment
import com.elnodex.habittracker.reminders.PartOfDay
import com.elnodex.habittracker.reminders.ReminderReceiver
import com.elnodex.habittracker.reminders.ReminderTimeFragment
import com.elnodex.habittracker.reminders.snooze.SnoozeReceiver
import com.elnodex.habittracker.subscriptions.SubscriptionsActivity
import com.elnodex.habittracker.user_tasks.repository.RealmTaskRepository
import com.elnodex.habittracker.user_tasks.repository.TaskSpecification
import com.elnodex.habittracker.utils.marshall
import com.elnodex.habittracker.utils.readNotificationsMode
import com.elnodex.habittracker.utils.readSnoozeDuration
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Reminders on a fixed clock: now is Wednesday 16 December 2026, 9:30.
 */
class RemindersTest : AppTest() {

    private val now = DateTime(2026, 12, 16, 9, 30)
    /**
     * Getters, so each use reads the shadow of the current system service.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun fixClock() = DateTimeUtils.setCurrentMillisFixed(now.millis)

    @After
    fun freeClock() = DateTimeUtils.setCurrentMillisSystem()

    /**
     * Sorted, so the order in which alarms were set does not matter.
     */
    private fun alarmTimes() = alarms.scheduledAlarms.map { DateTime(it.triggerAtTime) }.sorted()

    private fun openReminders(): MainActivity = startMain().apply { tapDrawerItem(R.id.notifications) }

    private fun MainActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun MainActivity.row(position: Int): View {
        // Scrolls first because RecyclerView has holders only for attached rows, and
        // findViewHolderForAdapterPosition returns null for the rest.
        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(position)
        idle()
        return findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The back key, pressed and let go. */
    private fun MainActivity.pressBack() {
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        idle()
    }

    private fun MainActivity.shownFragment() = supportFragmentManager.findFragmentById(R.id.mainContainer)

    /** Waits for the next alarm and fires it, as AlarmManager does. */
    private fun fireNextAlarm() {
        val alarm = alarms.peekNextScheduledAlarm()!!
        // The clock moves to the trigger before sending, so the receiver computes the next alarm
        // from then; cancelling first leaves only the alarms the receiver sets.
        DateTimeUtils.setCurrentMillisFixed(alarm.triggerAtTime)
        app.getSystemService(AlarmManager::class.java).cancel(alarm.operation)
        alarm.operation!!.send()
        idle()
    }

    @Test
    fun `each reminder mode shows its check, is saved, and sets or cancels the alarms`() {
        store(task("Run"), task("Read"))
        val main = openReminders()
        // Two habits in the default mode get alarms at 10:00 and 11:00 today.
        assertEquals(listOf(now.withTime(10, 0, 0, 0), now.withTime(11, 0, 0, 0)), alarmTimes())

        // None clears every alarm and stops rows from opening the time screen.
        main.tap(R.id.noneContainer)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.noneCheck).visibility)
        assertEquals(AllNotificationsMode.NONE, readNotificationsMode(app))
        assertEquals(emptyList<DateTime>(), alarmTimes())
        main.row(0).performClick()
        idle()
        assertTrue(main.shownFragment() !is ReminderTimeFragment)

        // The single daily reminder leaves one alarm, at 12:00.
        main.tap(R.id.singleDayContainer)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.singleDayCheck).visibility)
        assertEquals(AllNotificationsMode.SINGLE_DAILY_REMINDER, readNotificationsMode(app))
        assertEquals(listOf(now.withTime(12, 0, 0, 0)), alarmTimes())

        // For each task brings the per-habit alarms back, and rows open the time screen again.
        main.tap(R.id.forEachTaskContainer)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.forEachTaskCheck).visibility)
        assertEquals(AllNotificationsMode.FOR_EACH_TASK, readNotificationsMode(app))
        assertEquals(listOf(now.withTime(10, 0, 0, 0), now.withTime(11, 0, 0, 0)), alarmTimes())
        main.row(1).performClick()
        idle()
        assertTrue(main.shownFragment() is ReminderTimeFragment)
    }

    @Test
    fun `rows past the second and bad habits open only with a subscription`() {
        // The bad habit at row 1 and the third habit at row 2 are locked for a free user.
        store(task("Run"), task("Smoke", TaskType.BAD_HABIT), task("Read"))
        val free = openReminders()
        listOf(1, 2).forEach {
            free.row(it).performClick()
            idle()
            assertEquals(SubscriptionsActivity::class.java.name, shadowOf(free).nextStartedActivity.component!!.className)
        }

        subscribe("premium_user_month")
        val subscriber = openReminders()
        subscriber.row(2).performClick()
        idle()
        assertNull(shadowOf(subscriber).nextStartedActivity)
        assertTrue(subscriber.shownFragment() is ReminderTimeFragment)
    }

    @Test
    fun `a custom time from the wheels is saved on the habit, shown on its row and scheduled`() {
        store(task("Run"), task("Read"))
        val main = openReminders()
        main.row(1).performClick()
        idle()
        main.tap(R.id.customTimeContainer)
        // Positions 6, 15 and 1 give 7:15 PM: the hour is stored as 7 with PM kept apart, and the
        // alarm falls at 19:15.
        main.findViewById<WheelPicker>(R.id.hourWheel).selectedItemPosition = 6
        main.findViewById<WheelPicker>(R.id.minuteWheel).selectedItemPosition = 15
        main.findViewById<WheelPicker>(R.id.partOfDayWheel).selectedItemPosition = 1
        // A key other than back leaves the time screen open.
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        idle()
        assertTrue(main.shownFragment() is ReminderTimeFragment)
        main.pressBack()
        assertTrue(main.shownFragment() is NotificationsFragment)

        val read = RealmTaskRepository().query(TaskSpecification())[1]
        assertEquals(NotificationMode.CUSTOM_TIME, read.notificationMode)
        assertEquals(7 to 15, read.customTime!!.hourOfDay to read.customTime!!.minuteOfHour)
        assertEquals(PartOfDay.PM, read.partOfDay)
        assertEquals(main.getString(R.string.reminders_custom_time), main.row(1).findViewById<TextView>(R.id.notificationMode).text)
        // Read's alarm moves from 11:00 to 19:15, while Run's 10:00 stays.
        assertEquals(listOf(now.withTime(10, 0, 0, 0), now.withTime(19, 15, 0, 0)), alarmTimes())

        main.row(1).performClick()
        idle()
        // Switching back to automatic restores the 11:00 alarm.
        main.tap(R.id.automaticTimeContainer)
        main.pressBack()
        assertEquals(listOf(now.withTime(10, 0, 0, 0), now.withTime(11, 0, 0, 0)), alarmTimes())
    }

    @Test
    fun `the snooze duration picked is stored and shown`() {
        val main = openReminders()
        main.tap(R.id.snoozeDurationContainer)
        val picker = main.findViewById<WheelPicker>(R.id.picker)
        // Choices are 15, 30, 45 and 60 minutes, with 30 selected at first.
        assertEquals(listOf(15, 30, 45, 60), picker.data)
        assertEquals(1, picker.selectedItemPosition)
        main.findViewById<WheelPicker>(R.id.picker).selectedItemPosition = 2
        (main.shownFragment() as WheelPicker.OnItemSelectedListener).onItemSelected(picker, 45, 2)
        main.pressBack()
        assertEquals(45, readSnoozeDuration(app))
        assertEquals(main.getString(R.string.reminder_snooze_duration_min, 45), main.findViewById<TextView>(R.id.snoozeDuration).text)
    }

    @Test
    fun `a due reminder shows a notification with done and snooze for a subscriber, and sets the next alarm`() {
        subscribe("premium_user_month")
        val run = task("Run")
        store(run)
        // Fires the 10:00 alarm; the notification is posted under the habit id's hashCode.
        fireNextAlarm()

        val notification = notifications.getNotification(run.id.hashCode())
        assertEquals(HabitTrackerApplication.NOTIFICATION_CHANNEL_ID, notification.channelId)
        assertEquals("Run", shadowOf(notification).contentTitle)
        assertEquals(listOf(app.getString(R.string.reminder_done), app.getString(R.string.reminder_snooze)),
            notification.actions.map { it.title })
        // The only alarm left is the next one, at 10:00 tomorrow.
        assertEquals(listOf(now.plusDays(1).withTime(10, 0, 0, 0)), alarmTimes())
    }

    @Test
    fun `done from the notification marks today and refreshes the list, snooze reminds again later`() {
        subscribe("premium_user_month")
        val run = task("Run", timesPerDay = 3)
        store(run)
        val yesterday = now.withTimeAtStartOfDay().minusDays(1)
        // Yesterday is stored at the full target of 3 before the list opens.
        RealmTaskRepository().update(run.copy(completions = mutableMapOf(yesterday to 3)))
        val main = startMain()
        fireNextAlarm()
        // Action 0 is done: it records today at the full 3 in one step, removes the notification,
        // and the open list shows 3.
        notifications.getNotification(run.id.hashCode()).actions[0].actionIntent.send()
        idle()
        assertEquals(mapOf(yesterday to 3, now.withTimeAtStartOfDay() to 3),
            RealmTaskRepository().query(TaskSpecification()).single().completions)
        assertNull(notifications.getNotification(run.id.hashCode()))
        assertEquals("3", main.itemView(0).findViewById<TextView>(R.id.completionTextView).text)

        fireNextAlarm()
        val firedAt = DateTime.now()
        // Action 1 is snooze: the notification goes, and an alarm is set 30 minutes after the fire
        // time, the preselected duration, beside tomorrow's regular alarm.
        notifications.getNotification(run.id.hashCode()).actions[1].actionIntent.send()
        idle()
        assertNull(notifications.getNotification(run.id.hashCode()))
        assertEquals(listOf(firedAt.plusMinutes(30), firedAt.plusDays(1)), alarmTimes())
    }

    @Test
    fun `choosing none after the single daily reminder has fired leaves no daily alarm`() {
        val main = openReminders()
        main.tap(R.id.singleDayContainer)
        fireNextAlarm()
        // Once fired, the single reminder sets tomorrow's 12:00, and choosing none must cancel
        // that rescheduled alarm too.
        assertEquals(listOf(now.plusDays(1).withTime(12, 0, 0, 0)), alarmTimes())
        main.tap(R.id.noneContainer)
        assertEquals(emptyList<DateTime>(), alarmTimes())
    }

    @Test
    fun `who gets a reminder`() {
        // Clears every notification, hands the task to the receiver in automatic-time mode, and
        // reports whether anything was posted.
        fun shown(task: Task): Boolean {
            app.getSystemService(NotificationManager::class.java).cancelAll()
            ReminderReceiver().onReceive(app, android.content.Intent(app, ReminderReceiver::class.java)
                .putExtra("task", marshall(task)).putExtra("mode", "mode_automatic_time"))
            return notifications.allNotifications.isNotEmpty()
        }
        val (first, second, third, fourth) = List(4) { task("Habit $it", timesPerDay = 2) }
        store(first, second, third, fourth)
        val smoke = task("Smoke", TaskType.BAD_HABIT)
        store(smoke)
        val today = now.withTimeAtStartOfDay()

        // Without a subscription the third habit is reminded, but the fourth and the bad habit are
        // not.
        assertTrue(shown(third))
        assertTrue(!shown(fourth))
        assertTrue(!shown(smoke))
        // At 1 of 2 today the habit is still reminded; at 2 of 2 it is not.
        RealmTaskRepository().update(first.copy(completions = mutableMapOf(today to 1)))
        assertTrue(shown(first))
        RealmTaskRepository().update(first.copy(completions = mutableMapOf(today to 2)))
        assertTrue(!shown(first))

        subscribe("premium_user_month")
        assertTrue(shown(fourth))
        assertTrue(shown(smoke))
        // The only notification left is the bad habit's, since each call clears first, and it
        // offers snooze alone.
        assertEquals(listOf(app.getString(R.string.reminder_snooze)), notifications.allNotifications.single().actions.map { it.title })
    }

    @Test
    fun `a snooze replaces the earlier snooze of the same reminder, and single reminders snooze apart from habits`() {
        val (run, read) = listOf(task("Run"), task("Read"))
        // Builds the receiver's intent with newInstance and delivers it directly.
        fun snooze(task: Task?, mode: String) = SnoozeReceiver().onReceive(app, SnoozeReceiver.newInstance(app, task, mode))

        snooze(run, "mode_automatic_time")
        snooze(run, "mode_automatic_time")
        snooze(read, "mode_custom_time")
        snooze(null, "mode_single_reminder")
        snooze(null, "mode_single_snoozed_reminder")
        // Three alarms, all 30 minutes ahead: the second Run snooze replaced the first, Read keeps
        // its own, and the two single-reminder modes end as one.
        assertEquals(List(3) { now.plusMinutes(30) }, alarmTimes())
    }
}
