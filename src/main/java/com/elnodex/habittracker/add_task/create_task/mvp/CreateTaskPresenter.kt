/*
 * Presenter contract for creating a task, bound to a CreateTaskView through BasePresenter.
 */
package com.elnodex.habittracker.add_task.create_task.mvp

import android.content.Context

import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.base.mvp.BasePresenter

interface CreateTaskPresenter : BasePresenter<CreateTaskView> {
    fun createTask(context: Context?, task: Task)
}
