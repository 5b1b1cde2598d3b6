/*
 * Keeps an in-memory copy of the repository's tasks and turns reminder choices into AlarmManager
 * alarms. loadTasks must run first, because every other method reads that list: before it, the
 * loops do nothing and index lookups throw. Each of the three global modes clears the other modes'
 * alarms before arming its own, which is either one shared noon broadcast or each task's alarms
 * via its mode implementation. A per-task edit is saved to the repository, then rescheduled.
 */
package com.elnodex.habittracker.reminders.mvp

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.base.Repository
import com.elnodex.habittracker.mode.Mode
import com.elnodex.habittracker.reminders.NotificationMode
import com.elnodex.habittracker.reminders.PartOfDay
import com.elnodex.habittracker.reminders.ReminderReceiver
import com.elnodex.habittracker.user_tasks.repository.TaskSpecification
import org.joda.time.DateTime

class NotificationsPresenterImpl(private val repository: Repository<Task>): NotificationsPresenter {

    companion object {
        const val ACTION: String = "com.example.habittracker.reminder"
        const val SINGLE_DAILY_REMINDER_HOUR = 12
        const val SINGLE_DAILY_REMINDER_MINUTE = 0
    }

    private var view: NotificationsView? = null
    /**
     * Replaced wholesale on each loadTasks, so the indexes taken by getTask and setReminderForTask
     * follow the order the query returned.
     */
    private var tasks: MutableList<Task> = mutableListOf()

    override fun bind(view: NotificationsView) {
        this.view = view
    }

    override fun unBind() {
        view = null
    }

    override fun loadTasks() {
        tasks = repository.query(TaskSpecification()).toMutableList()
        view?.onTasksLoaded(tasks)
    }

    override fun getTask(index: Int): Task {
        return tasks[index]
    }

    override fun setNoAllReminders(context: Context) {
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Only alarms are cancelled: each task's stored notificationMode stays as is, and
        // setForEachTaskReminders schedules from it again.
        alarmMgr.cancel(buildSingleReminderIntent(context))
        for (task in tasks) {
            task.modeImplementation.cancelAutomaticReminder(context, alarmMgr, task)
            task.modeImplementation.cancelCustomReminder(context, alarmMgr, task)
        }
    }

    override fun setSingleDailyReminder(context: Context) {
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        for (task in tasks) {
            task.modeImplementation.cancelAutomaticReminder(context, alarmMgr, task)
            task.modeImplementation.cancelCustomReminder(context, alarmMgr, task)
        }
        // setExact is one-shot, so this arms a single broadcast. setNoAllReminders can cancel it
        // because it builds an equal PendingIntent.
        alarmMgr.setExact(AlarmManager.RTC_WAKEUP, getSingleDailyReminderTime().millis,
                buildSingleReminderIntent(context))
    }

    override fun setForEachTaskReminders(context: Context) {
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmMgr.cancel(buildSingleReminderIntent(context))
        for (task in tasks) {
            scheduleTaskReminder(context, alarmMgr, task)
        }
    }

    override fun setReminderForTask(context: Context?, taskIndex: Int,
                                    notificationMode: NotificationMode,
                                    customTime: DateTime?, partOfDay: PartOfDay?) {
        val task = tasks[taskIndex]
        task.notificationMode = notificationMode
        task.customTime = customTime
        task.partOfDay = partOfDay
        tasks[taskIndex] = task
        // Persisted before any alarm is touched, so the stored settings are kept even if the alarm
        // calls below throw.
        repository.update(task)

        val alarmMgr = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        scheduleTaskReminder(context, alarmMgr, task)
    }

    /**
     * The same component, action and request code yield an equal PendingIntent each time, which
     * lets AlarmManager.cancel find the earlier alarm. FLAG_UPDATE_CURRENT only refreshes the
     * extras.
     */
    private fun buildSingleReminderIntent(context: Context): PendingIntent {
        val intent = Intent(context, ReminderReceiver::class.java).apply {
            putExtra("mode", "mode_single_reminder")
            action = ACTION
        }
        return PendingIntent.getBroadcast(context,
                Mode.SINGLE_DAILY_REQUEST_CODE,
                intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getSingleDailyReminderTime(): DateTime {
        var singleDailyReminderTime = DateTime.now()
                .withHourOfDay(SINGLE_DAILY_REMINDER_HOUR).withMinuteOfHour(SINGLE_DAILY_REMINDER_MINUTE)
        // Only hours are compared. At 09:15 the result is today at 12:00, with the current seconds
        // kept. At 12:30, 12 <= 12 holds, so the result is tomorrow at 12:00.
        if (singleDailyReminderTime.hourOfDay <= DateTime.now().hourOfDay().get()) {
            singleDailyReminderTime = singleDailyReminderTime.plusDays(1)
        }
        return singleDailyReminderTime
    }

    private fun scheduleTaskReminder(context: Context, alarmMgr: AlarmManager, task: Task) {
        // Each branch cancels the other kind of per-task alarm before arming its own, so switching
        // modes leaves no alarm of the previous kind. NO_REMINDER cancels both kinds.
        when(task.notificationMode) {
            NotificationMode.NO_REMINDER -> {
                task.modeImplementation.cancelAutomaticReminder(context, alarmMgr, task)
                task.modeImplementation.cancelCustomReminder(context, alarmMgr, task)
            }
            NotificationMode.AUTOMATIC_TIME -> {
                task.modeImplementation.cancelCustomReminder(context, alarmMgr, task)
                task.modeImplementation.setUpAutomaticReminder(context, alarmMgr, task)
            }
            NotificationMode.CUSTOM_TIME -> {
                task.modeImplementation.cancelAutomaticReminder(context, alarmMgr, task)
                task.modeImplementation.setUpCustomReminder(context, alarmMgr, task)
            }
        }
    }

}
