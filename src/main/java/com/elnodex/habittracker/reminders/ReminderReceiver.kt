/*
 * Receives reminder alarms, decides whether to post a habit notification, and then re-arms the
 * next alarm for the same mode. onReceive rebuilds the task from the marshalled bytes in the
 * intent and prefers the stored copy with the same id. It then checks the subscription and asks
 * shouldShowReminder whether to post. If so, createNotification builds the notification, which for
 * subscribers carries Done and Snooze actions. setUpModeReminder runs afterwards in every case, so
 * the alarm chain keeps going even when nothing is shown.
 */
package com.elnodex.habittracker.reminders

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import com.elnodex.habittracker.HabitTrackerApplication
import com.elnodex.habittracker.MainActivity
import com.elnodex.habittracker.R
import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.add_task.models.TaskType
import com.elnodex.habittracker.mode.Mode
import com.elnodex.habittracker.reminders.mvp.NotificationsPresenterImpl
import com.elnodex.habittracker.reminders.repository.RealmTaskIndexRepository
import com.elnodex.habittracker.reminders.repository.TaskIndexSpecification
import com.elnodex.habittracker.reminders.snooze.SnoozeReceiver
import com.elnodex.habittracker.user_tasks.repository.RealmTaskRepository
import com.elnodex.habittracker.user_tasks.repository.TaskSpecification
import com.elnodex.habittracker.utils.isSubscribed
import com.elnodex.habittracker.utils.unMarshall
import org.joda.time.DateTime

class ReminderReceiver : BroadcastReceiver() {

    companion object {
        const val EXTRA_MODE = "mode"
        const val EXTRA_MODE_AUTOMATIC_TIME = "mode_automatic_time"
        const val EXTRA_MODE_CUSTOM_TIME = "mode_custom_time"
        const val EXTRA_MODE_SINGLE_REMINDER = "mode_single_reminder"

        const val EXTRA_TASK = "task"
        /**
         * Fallback notification id, used when the task or its id is null, so every task-less
         * reminder replaces the previous one.
         */
        const val NOTIFICATION_ID = 101

        /**
         * Request-code fallbacks for the action buttons when there is no task id; otherwise both
         * buttons use the id's hash, and they differ by their target receiver.
         */
        const val DONE_BUTTON_REQUEST_CODE = 0
        const val SNOOZE_BUTTON_REQUEST_CODE = 1
        const val EXTRA_MODE_SINGLE_SNOOZED_REMINDER = "mode_single_snoozed_reminder"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val taskByteArray = intent.extras?.getByteArray(EXTRA_TASK)
        // The stored habit with the task's id, or the intent's copy when none is stored.
        val task = taskByteArray?.let { Task(unMarshall(it)) }
            ?.let { copy -> RealmTaskRepository().query(TaskSpecification()).firstOrNull { it.id == copy.id } ?: copy }

        val mode = intent.extras?.getString(EXTRA_MODE)

        val isSubscribed = context.isSubscribed()

        if (shouldShowReminder(task, mode, isSubscribed))  {
            val notification = createNotification(context, task, mode, isSubscribed)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Keying by the task id's hash means a new reminder for the same task replaces its
            // earlier notification instead of stacking.
            val notificationId = task?.id?.hashCode() ?: NOTIFICATION_ID
            notificationManager.notify(notificationId, notification)
        }

        // Runs even when shouldShowReminder returned false, so capped or already-completed
        // reminders still schedule their next alarm.
        setUpModeReminder(context, mode, task)
    }

    private fun createNotification(context: Context, task: Task?, mode: String?, isSubscribed: Boolean): Notification {
        val resultIntent = Intent(context, MainActivity::class.java)
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The current time truncated to Int serves as the request code, so each notification gets
        // its own one-shot PendingIntent rather than updating an earlier one.
        val resultPendingIntent = PendingIntent.getActivity(context, System.currentTimeMillis().toInt(), resultIntent, PendingIntent.FLAG_ONE_SHOT)
        val defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // HIGH priority on API 24 and above, MAX on older versions.
        val notificationBuilder = NotificationCompat.Builder(context, HabitTrackerApplication.NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(task?.iconId ?: R.mipmap.ic_launcher_foreground)
            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .setContentTitle(task?.name ?: context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.reminder_message))
            .setAutoCancel(true)
            .setSound(defaultRingtoneUri)
            .setContentIntent(resultPendingIntent)
            .setPriority(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_MAX)

        if (isSubscribed) {
            if (task?.taskType == TaskType.POSITIVE_HABIT) {
                val doneIntent = MarkAsDoneReceiver.newInstance(context, task)
                val donePendingIntent = PendingIntent.getBroadcast(context, task.id?.hashCode() ?: DONE_BUTTON_REQUEST_CODE, doneIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                notificationBuilder.addAction(R.drawable.ic_check_black_24dp, context.getString(R.string.reminder_done), donePendingIntent)
            }

            // The mode is passed along with the task, so the snooze receiver gets both.
            val snoozeIntent = SnoozeReceiver.newInstance(context, task, mode)
            val snoozePendingIntent = PendingIntent.getBroadcast(context, task?.id?.hashCode() ?: SNOOZE_BUTTON_REQUEST_CODE, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            notificationBuilder.addAction(R.drawable.ic_snooze_black_24dp, context.getString(R.string.reminder_snooze), snoozePendingIntent)
        }
        return notificationBuilder.build()
    }

    /**
     * Single and snoozed-single modes always show. Otherwise, free users never see BAD_HABIT
     * reminders and are capped by the stored task index, which defaults to 0 when no entry exists.
     * Indexes 0, 1 and 2 pass, and 3 is refused. Positive habits show only while today's
     * completions are below timesPerDay: 2 of 3 shows, 3 of 3 does not. A null timesPerDay counts
     * as 0, so such a habit never shows. A null task passes both type checks and shows.
     */
    private fun shouldShowReminder(task: Task?, mode: String?, isSubscribed: Boolean): Boolean {
        if (mode == EXTRA_MODE_SINGLE_REMINDER || mode == EXTRA_MODE_SINGLE_SNOOZED_REMINDER)
            return true

        return if (isSubscribed || task?.taskType != TaskType.BAD_HABIT) {
            val taskIndex = if (isSubscribed) 0 else RealmTaskIndexRepository().query(
                TaskIndexSpecification()
            ).firstOrNull { it.taskId == task?.id }?.taskIndex ?: 0

            // Maximum times reminder can be shown for free version is 3
            if (isSubscribed || taskIndex <= 2) {
                // Past this check the task type is POSITIVE_HABIT, so the task is non-null below.
                if (task?.taskType != TaskType.POSITIVE_HABIT) return true

                // Completions are looked up under the DateTime for the start of today, so the
                // stored keys must use the same midnight value.
                val completedTimesForToday = task.completions[DateTime.now().withTimeAtStartOfDay()] ?: 0
                val timesPerDay = task.timesPerDay ?: 0
                return completedTimesForToday < timesPerDay
            }
            false
        } else false
    }

    /**
     * Schedules the next single daily reminder for tomorrow at the configured hour and minute;
     * seconds and milliseconds are carried over from now. The fixed request code with
     * FLAG_UPDATE_CURRENT makes a new alarm replace any pending one instead of adding a second.
     * setExact fires only once, so each firing re-arms the next.
     */
    private fun scheduleSingleReminder(context: Context, alarmManager: AlarmManager) {
        val singleReminderIntent = Intent(context, ReminderReceiver::class.java)
        singleReminderIntent.putExtra(EXTRA_MODE, EXTRA_MODE_SINGLE_REMINDER)
        singleReminderIntent.action = "com.example.habittracker.reminder"
        val singleReminderPendingIntent = PendingIntent.getBroadcast(context, Mode.SINGLE_DAILY_REQUEST_CODE, singleReminderIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val singleReminderTime = DateTime.now().withHourOfDay(NotificationsPresenterImpl.SINGLE_DAILY_REMINDER_HOUR)
            .withMinuteOfHour(NotificationsPresenterImpl.SINGLE_DAILY_REMINDER_MINUTE).plusDays(1)
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, singleReminderTime.millis, singleReminderPendingIntent)
    }

    /**
     * Automatic and custom modes delegate to the task's mode implementation, so with a null task
     * nothing is re-armed. The snoozed-single mode, a null mode and unknown modes schedule nothing
     * here.
     */
    private fun setUpModeReminder(context: Context, mode: String?, task: Task?) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        when (mode) {
            EXTRA_MODE_AUTOMATIC_TIME -> task?.modeImplementation?.setUpAutomaticReminder(context, alarmManager, task)
            EXTRA_MODE_CUSTOM_TIME -> task?.modeImplementation?.setUpCustomReminder(context, alarmManager, task)
            EXTRA_MODE_SINGLE_REMINDER -> scheduleSingleReminder(context, alarmManager)
        }
    }
}
