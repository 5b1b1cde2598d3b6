/*
 * Marks a task done for today from a notification broadcast. onReceive unpacks the marshalled task
 * in the intent and prefers the stored copy with the same id. It records today's completion
 * through the Realm repository, cancels the matching notification and posts a RefreshTasksEvent so
 * listening screens reload. newInstance builds the intent that carries the task.
 */
package com.elnodex.habittracker.reminders

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.user_tasks.repository.RealmTaskRepository
import com.elnodex.habittracker.user_tasks.repository.TaskSpecification
import com.elnodex.habittracker.utils.RefreshTasksEvent
import com.elnodex.habittracker.utils.marshall
import com.elnodex.habittracker.utils.unMarshall
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime

class MarkAsDoneReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.extras?.getByteArray(EXTRA_TASK)?.let {
            // The stored habit with the task's id, or the intent's copy when none is stored.
            val task = Task(unMarshall(it))
                .let { copy -> RealmTaskRepository().query(TaskSpecification()).firstOrNull { it.id == copy.id } ?: copy }

            // The key is the start of today, so a second tap on the same day writes to that same
            // key; the value is the full timesPerDay, or 0 when that is null.
            task.completions.put(DateTime.now().withTimeAtStartOfDay(), task.timesPerDay ?: 0)
            RealmTaskRepository().update(task)

            val notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            notificationManager?.cancel(task.id?.hashCode() ?: ReminderReceiver.NOTIFICATION_ID)

            EventBus.getDefault().post(RefreshTasksEvent())
        }
    }

    companion object {
        const val EXTRA_TASK = "task"

        fun newInstance(context: Context?, task: Task?): Intent {
            return Intent(context, MarkAsDoneReceiver::class.java).apply {
                // With a null task the intent carries no extra, so onReceive finds no bytes and
                // does nothing.
                task?.let { putExtra(EXTRA_TASK, marshall(it)) }
            }
        }
    }
}
