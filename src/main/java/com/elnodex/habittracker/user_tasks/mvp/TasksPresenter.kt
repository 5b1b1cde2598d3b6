/*
 * Declares the task list presenter's operations: loading tasks, changing one day's completion
 * count, and deleting tasks. loadTasks treats the user as non-premium unless told otherwise.
 */
package com.elnodex.habittracker.user_tasks.mvp

import android.content.Context
import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.base.mvp.BasePresenter
import org.joda.time.DateTime

interface TasksPresenter : BasePresenter<TasksView> {
    fun loadTasks(isPremiumUser: Boolean = false)
    fun incrementCompletion(task: Task, today: DateTime, oldCompletions: Int)
    fun decrementCompletion(task: Task, today: DateTime)
    fun deleteItems(context: Context?, tasks: List<Task>)
}
