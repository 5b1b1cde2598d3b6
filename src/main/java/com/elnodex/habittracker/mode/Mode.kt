/*
 * Provides the reminder scheduling and monthly calendar logic shared by all task modes, and leaves
 * percentages, streaks and needed-day rules to subclasses. The scheduling methods turn a time of
 * day into the next moment it occurs, then arm an exact wake-up alarm with AlarmManager. The alarm
 * is a broadcast PendingIntent that carries the marshalled task. Custom and automatic reminders
 * use different request codes so they can be set and cancelled separately. getCalendarData asks
 * the subclass, through isNotNeededDay, which past days to skip.
 */
package com.elnodex.habittracker.mode

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.annotation.CallSuper

import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.reminders.PartOfDay
import com.elnodex.habittracker.reminders.ReminderReceiver
import com.elnodex.habittracker.reminders.repository.RealmTaskIndexRepository
import com.elnodex.habittracker.reminders.repository.TaskIndexByIdSpecification
import com.elnodex.habittracker.user_tasks.models.DayStatus
import com.elnodex.habittracker.utils.marshall

import org.joda.time.DateTime

abstract class Mode {

    companion object {
        const val SINGLE_DAILY_REQUEST_CODE = 3
        const val SNOOZE_REMINDER_REQUEST_CODE = 4
        const val SINGLE_DAY_SNOOZE_REMINDER_REQUEST_CODE = 5
    }

    private val taskIndexRepository = RealmTaskIndexRepository()

    abstract fun percentage(task: Task,daysCount: Int): Int
    abstract fun lastAndBestStreaks(task: Task, today: DateTime): Pair<Int, Int>
    abstract fun isNotNeededDay(task: Task,date: DateTime?): Boolean
    abstract fun shouldAddDate(task: Task): Boolean

    @CallSuper
    open fun getNextReminderDate(task: Task, date: DateTime?): DateTime? {
        val tomorrowDate = DateTime.now()
                .withHourOfDay(date?.hourOfDay ?: 0)
                .withMinuteOfHour(date?.minuteOfHour ?: 0)

        return when  {
            (tomorrowDate.hourOfDay == DateTime.now().hourOfDay().get()) ->
                if (tomorrowDate.minuteOfHour > DateTime.now().minuteOfHour().get()) {
                    tomorrowDate
                } else {
                    tomorrowDate.plusDays(1)
                }
            (tomorrowDate.hourOfDay >= DateTime.now().hourOfDay().get()) ->
                tomorrowDate
            else ->
                tomorrowDate.plusDays(1)
        }
    }

    /**
     * Returns one DayStatus value per day of the current month, in order. For example, on the 15th
     * of a 30-day month it returns 14 past statuses, one TODAY and 15 FUTURE.
     */
    fun getCalendarData(task: Task): List<Int> {
        val data = mutableListOf<Int>()
        val todayStart = DateTime.now().withTimeAtStartOfDay()
        val monthStart = todayStart.withDayOfMonth(1)
        val monthEnd = monthStart.plusMonths(1).minusDays(1)
        var date = monthStart
        while (date <= monthEnd) {
            when {
                date > todayStart -> data.add(DayStatus.FUTURE)
                date == todayStart -> data.add(DayStatus.TODAY)
                isNotNeededDay(task, date) -> data.add(DayStatus.NOT_NEEDED)
                else -> {
                    val completion = task.completions.get(date)
                    // A null timesPerDay compares against -1, so any recorded completion counts as
                    // completed.
                    if (completion != null && completion >= (task.timesPerDay ?: -1)) {
                        data.add(DayStatus.COMPLETED)
                    } else {
                        data.add(DayStatus.MISSED)
                    }
                }
            }
            date = date.plusDays(1)
        }
        return data
    }

    /**
     * The stored custom time is in 12-hour form and is converted with partOfDay: AM 12 becomes 0,
     * PM 3 becomes 15, and PM 12 stays 12. Any partOfDay other than AM, including null, is treated
     * as PM. A null customTime passes null on, so the alarm falls on the next midnight.
     */
    fun setUpCustomReminder(context: Context, alarmManager: AlarmManager, task: Task) {
        val mode = "mode_custom_time"

        val alarmDate = task.customTime?.let {
            when (task.partOfDay) {
                PartOfDay.AM ->
                    if (it.hourOfDay == 12) it.withHourOfDay(0) else it.withHourOfDay(it.hourOfDay)
                else ->
                    if (it.hourOfDay == 12) it.withHourOfDay(12) else it.withHourOfDay(it.hourOfDay + 12)
            }
        }
        val nextDate = getNextReminderDate(task, alarmDate)
        // Request code 1 plus the id hash must match cancelCustomReminder exactly, or the cancel
        // will not find this alarm.
        val reminderIntent = createReminderIntent(context, task, 1 + task.id.hashCode(), mode)

        alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextDate?.millis ?: 0, reminderIntent)
    }

    fun cancelCustomReminder(context: Context, alarmManager: AlarmManager, task: Task) {
        val mode = "mode_custom_time"

        val reminderIntent = createReminderIntent(context, task, 1 + task.id.hashCode(), mode)

        alarmManager.cancel(reminderIntent)
    }

    /**
     * The hour is 10 plus the task's stored index, so an index of 3 rings at 13:00. If the
     * repository has no entry, first() throws and the index falls back to 0. The index must stay
     * at 13 or below, because withHourOfDay only accepts hours 0–23.
     */
    fun setUpAutomaticReminder(context: Context, alarmManager: AlarmManager, task: Task) {
        val mode = "mode_automatic_time"

        val id = try {
            taskIndexRepository.query(TaskIndexByIdSpecification(task.id)).first().taskIndex ?: 0
        } catch(e: NoSuchElementException) {
            0
        }

        val nextDate = getNextReminderDate(task, DateTime.now().withHourOfDay(10 + id).withMinuteOfHour(0))
        // The offset of 2 keeps this alarm apart from the custom one for the same task, and
        // cancelAutomaticReminder relies on the same code.
        val reminderIntent = createReminderIntent(context, task, 2 + task.id.hashCode(), mode)

        alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextDate?.millis ?: 0, reminderIntent)
    }

    fun cancelAutomaticReminder(context: Context, alarmManager: AlarmManager, task: Task) {
        val mode = "mode_automatic_time"

        val reminderIntent = createReminderIntent(context, task, 2 + task.id.hashCode(), mode)

        alarmManager.cancel(reminderIntent)
    }

    /**
     * PendingIntents match on request code, component and action, not on extras.
     * FLAG_UPDATE_CURRENT therefore replaces the marshalled task on an alarm that already exists,
     * instead of creating a second one.
     */
    private fun createReminderIntent(context: Context, task: Task, requestCode: Int, mode: String?): PendingIntent {
        val reminderIntent = Intent(context, ReminderReceiver::class.java)
                .apply {
                    action = "com.elnodex.habittracker.reminder"
                    putExtra("mode", mode)
                    putExtra("task", marshall(task))
                }
        return PendingIntent.getBroadcast(context,
                requestCode, reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
