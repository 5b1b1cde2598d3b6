/*
 * Turns the chosen days into a Days value and hands it to the bound view. If no view is bound, the
 * result is dropped.
 */
package com.elnodex.habittracker.add_task.create_task.mvp

import com.elnodex.habittracker.add_task.models.Day
import com.elnodex.habittracker.add_task.models.Days
import com.elnodex.habittracker.add_task.models.DaysMode

import org.joda.time.DateTime

class TaskDaysPresenterImpl : TaskDaysPresenter {

    companion object {
        const val DAYS_IN_WEEK = 7
    }

    private var view: TaskDaysView? = null

    override fun bind(view: TaskDaysView) {
        this.view = view
    }

    override fun unBind() {
        this.view = null
    }

    override fun onDaysChosen(days: List<Day>?) {
        // Only the list size is checked. Seven entries give EVERY_DAY, while five entries, an
        // empty list or null give SPECIFIC_DAYS, and none of these cases gets a start date.
        view?.onDaysReady(Days(days, null,
                if (days != null && days.size == DAYS_IN_WEEK) DaysMode.EVERY_DAY else DaysMode.SPECIFIC_DAYS))
    }

    override fun onEveryTwoDaysChosen(days: List<Day>?) {
        // Counting every two days starts from today at midnight in the default time zone.
        view?.onDaysReady(Days(days, DateTime.now().withTimeAtStartOfDay(), DaysMode.EVERY_2_DAYS))
    }
}
