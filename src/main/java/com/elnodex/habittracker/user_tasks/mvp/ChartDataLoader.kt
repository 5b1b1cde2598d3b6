/*
 * Computes chart statistics for each task and emits them once through RxJava's SingleOnSubscribe.
 * For every task it asks the task's modeImplementation for the current and best streaks, the 7-
 * and 30-day percentages and the calendar data. It packs these into a ChartData and adds a copy of
 * the task carrying that data to the result. The input list is only read. The collected copies are
 * delivered in one onSuccess call.
 */
package com.elnodex.habittracker.user_tasks.mvp

import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.user_tasks.models.ChartData
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import org.joda.time.DateTime

internal class ChartDataLoader(
    private val tasks: List<Task>
) : SingleOnSubscribe<List<Task>> {

    override fun subscribe(subscriber: SingleEmitter<List<Task>>) {
        // Midnight at the start of today is the reference day for the streak calculation.
        val today: DateTime = DateTime.now().withTimeAtStartOfDay()
        val result: MutableList<Task> = mutableListOf()
        tasks.forEach {
            val modeImplementation = it.modeImplementation
            val streaks = modeImplementation.lastAndBestStreaks(it, today)
            val current = streaks.first
            val best = streaks.second
            // The current streak as a rounded percentage of the best streak, for example current 3
            // and best 4 give round(75.0) = 75.
            val completedPercentage = Math.round(current * 100.0 / best.toDouble()).toInt()
            val percentage7 = modeImplementation.percentage(it, TasksPresenterImpl.DAYS_7)
            val percentage30 = modeImplementation.percentage(it, TasksPresenterImpl.DAYS_30)
            val calendarData = modeImplementation.getCalendarData(it)
            val chartData = ChartData(
                it.id,
                current,
                best,
                completedPercentage,
                percentage7,
                percentage30,
                calendarData
            )
            val updatedTask = it.copy(chartData = chartData)
            result.add(updatedTask)
        }
        subscriber.onSuccess(result)
    }
}
