/*
 * Presenter contract that turns the user's choice of days into a Days value for TaskDaysView.
 */
package com.elnodex.habittracker.add_task.create_task.mvp

import com.elnodex.habittracker.add_task.models.Day
import com.elnodex.habittracker.base.mvp.BasePresenter

interface TaskDaysPresenter : BasePresenter<TaskDaysView> {
    fun onDaysChosen(days: List<Day>?)
    fun onEveryTwoDaysChosen(days: List<Day>?)
}
