/*
 * Callbacks the presenter uses to send loaded tasks, a single task's completion change and later
 * chart results to the screen. isIncrement is true unless the caller passes false.
 */
package com.elnodex.habittracker.user_tasks.mvp

import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.base.mvp.BaseView

interface TasksView : BaseView {
    fun onTasksLoaded(tasks: List<Task>)
    fun onTaskCompletionsChanged(task: Task, isIncrement: Boolean = true)
    fun onChartDataReady(tasks: List<Task>)
}
