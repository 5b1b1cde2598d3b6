/*
 * Screen side of the reminders screen, which receives the tasks once they are loaded.
 */
package com.elnodex.habittracker.reminders.mvp

import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.base.mvp.BaseView

interface NotificationsView: BaseView {

    fun onTasksLoaded(tasks: MutableList<Task>)

}
