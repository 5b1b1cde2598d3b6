/*
 * View side of task creation, told when a task has been created.
 */
package com.elnodex.habittracker.add_task.create_task.mvp

import com.elnodex.habittracker.base.mvp.BaseView

interface CreateTaskView : BaseView {
    fun onTaskCreated()
}
