/*
 * Receives the Days value that a TaskDaysPresenter builds from the user's choice.
 */
package com.elnodex.habittracker.add_task.create_task.mvp

import com.elnodex.habittracker.add_task.models.Days
import com.elnodex.habittracker.base.mvp.BaseView

interface TaskDaysView : BaseView {
    fun onDaysReady(days: Days)
}
