/*
 * Contract between the reminders screen and its presenter: load tasks, read one by list position,
 * and switch reminder modes either globally or for a single task.
 */
package com.elnodex.habittracker.reminders.mvp

import android.content.Context
import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.base.mvp.BasePresenter
import com.elnodex.habittracker.reminders.NotificationMode
import com.elnodex.habittracker.reminders.PartOfDay
import org.joda.time.DateTime

interface NotificationsPresenter: BasePresenter<NotificationsView> {

    fun loadTasks()

    fun getTask(index: Int): Task

    fun setNoAllReminders(context: Context)

    fun setSingleDailyReminder(context: Context)

    fun setForEachTaskReminders(context: Context)

    /**
     * customTime and partOfDay default to null and are stored on the task exactly as passed.
     */
    fun setReminderForTask(context: Context?, taskIndex: Int, notificationMode: NotificationMode,
                           customTime: DateTime? = null, partOfDay: PartOfDay? = null)
}
