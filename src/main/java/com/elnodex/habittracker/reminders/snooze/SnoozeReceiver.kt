/*
 * Handles a snooze broadcast by setting the reminder to fire again after the stored snooze
 * duration and dismissing the current notification. It reads an optional marshalled Task and a
 * mode string from the intent, forwards both to ReminderReceiver through an exact RTC_WAKEUP
 * alarm, and cancels the matching notification. newInstance builds the intent this receiver
 * expects, using the same two extra keys.
 */
package com.elnodex.habittracker.reminders.snooze

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.mode.Mode
import com.elnodex.habittracker.reminders.ReminderReceiver
import com.elnodex.habittracker.utils.marshall
import com.elnodex.habittracker.utils.readSnoozeDuration
import com.elnodex.habittracker.utils.unMarshall
import org.joda.time.DateTime

class SnoozeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        // Task is null when the intent carries no task bytes.
        val task = intent?.extras?.getByteArray(EXTRA_TASK)?.let {

            Task(unMarshall(it))

        }

        // The cast throws if the mode extra holds something other than a String; a missing extra
        // gives null.
        val mode = intent?.extras?.get(EXTRA_MODE) as String?

        if (mode == "mode_single_reminder" || mode == "mode_single_snoozed_reminder" || task != null) {

            val alarmIntent = Intent(context, ReminderReceiver::class.java)

            if (task != null) {

                alarmIntent.putExtra(EXTRA_TASK, marshall(task))

            }

            alarmIntent.putExtra(EXTRA_MODE, mode)


            alarmIntent.action = "com.example.habittracker.reminder"

            // The request code decides which pending alarm is replaced: both single-day modes
            // share one code, so a new snooze overrides the previous one, while task snoozes add
            // the task id's hash, so each task keeps its own alarm and FLAG_UPDATE_CURRENT
            // refreshes its extras.
            val requestCode = if (mode == "mode_single_reminder" || mode == "mode_single_snoozed_reminder") {

                Mode.SINGLE_DAY_SNOOZE_REMINDER_REQUEST_CODE

            } else {

                task?.id.hashCode() + Mode.SNOOZE_REMINDER_REQUEST_CODE

            }

            val pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            // Get the AlarmManager service

            val alarmManager = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager?

            alarmManager?.setExact(AlarmManager.RTC_WAKEUP, DateTime.now().plusMinutes(context.readSnoozeDuration()).millis, pendingIntent)

            // Cancels by the task id's hash, or ReminderReceiver.NOTIFICATION_ID when there is no
            // task, so these ids must match those the notification was posted with.
            val notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

            notificationManager?.cancel(task?.id?.hashCode() ?: ReminderReceiver.NOTIFICATION_ID)

        }

    }

    companion object {

        const val EXTRA_TASK = "task"
        const val EXTRA_MODE = "mode"

        /**
         * The task extra is added only when a task is given, while the mode is always put, even
         * when null.
         */
        fun newInstance(context: Context?, task: Task?, mode: String?): Intent {

            return Intent(context, SnoozeReceiver::class.java).apply {

                if (task != null) {

                    putExtra(SnoozeReceiver.EXTRA_TASK, marshall(task))

                }

                putExtra(SnoozeReceiver.EXTRA_MODE, mode)

            }


        }
    }
}
