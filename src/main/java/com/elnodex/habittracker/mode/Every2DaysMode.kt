/*
 * Scores a task due every second day, counted from the task's startDayFor2DaysMode. Streaks are
 * runs of qualifying completion days exactly two days apart. percentage compares qualifying days
 * with due days in a recent window. The same parity test drives shouldAddDate and shifts reminder
 * dates.
 */
package com.elnodex.habittracker.mode

import com.elnodex.habittracker.add_task.models.Task
import org.joda.time.DateTime
import org.joda.time.Days

class Every2DaysMode : Mode() {
    /**
     * A day qualifies when its count reaches timesPerDay, or is -1 or more when that is null; the
     * today key is skipped. Days are walked newest first. A step other than 2 ends a run, and the
     * first break fixes the last streak. E.g. days 10, 8, 5 give runs of 2 and 1, so (2, 2).
     */
    override fun lastAndBestStreaks(task: Task, today: DateTime): Pair<Int, Int> {
        val completedItems = task.completions?.filterNot { it.key == today }
        val completedDays = completedItems?.filter { it.value >= (task.timesPerDay ?: -1) }
        val days = completedDays?.map { it.key }?.sortedBy { it }?.reversed()

        var bestStreak = 0
        var previousDay: DateTime? = null
        var currentDay = 0
        // Stays null until the first gap in the most recent streak is found
        var lastStreak: Int? = null
        days?.forEach {
            when (previousDay) {
                null -> {
                }
                else -> {
                    val diff = Days.daysBetween(it, previousDay).days
                    if (diff != 2) {
                        if (lastStreak == null) {
                            lastStreak = currentDay
                        }
                        currentDay = 0
                    }
                }
            }
            previousDay = it
            currentDay++
            if (currentDay > bestStreak) {
                bestStreak = currentDay
            }
        }

        if (days?.isNotEmpty() == true) {
            // Drops the last streak to 0 when the newest day is two or more days before yesterday;
            // with no break and no drop, all days are one run.
            val diff = Days.daysBetween(days.first(), DateTime.now().minusDays(1)).days
            if (diff >= 2) {
                lastStreak = 0
            }
        }

        if (lastStreak == null
                && bestStreak == completedDays?.size) {
            lastStreak = bestStreak
        }

        return Pair(first = lastStreak ?: 0,
                second = bestStreak)
    }

    override fun percentage(task: Task, daysCount: Int): Int {
        val itemsByDay = mutableMapOf<DateTime, Int>()
        val today = DateTime.now().withTimeAtStartOfDay()

        // mapValues is used only to copy the kept entries into itemsByDay; its result is
        // discarded.
        task.completions?.filterNot { it.key == today }
                ?.filter { it.key?.toDate()?.after(today.minusDays(daysCount + 1).toDate()) ?: false }
                ?.mapValues { itemsByDay[it.key] = it.value }
        val days = itemsByDay.mapNotNull {
            if (it.value >= (task.timesPerDay ?: -1)) {
                it.key
            } else {
                null
            }
        }

        // Counts due days from daysCount days ago up to yesterday. E.g. 2 qualifying days over 4
        // due days give 50.
        var startDay = today.minusDays(daysCount)
        var allDaysCount = 0
        while (startDay.isBefore(today)) {
            if (!isNotNeededDay(task, startDay)) {
                allDaysCount++
            }
            startDay = startDay.plusDays(1)
        }
        val result = (days.size * 100.0) / allDaysCount
        return Math.round(result).toInt()
    }

    override fun shouldAddDate(task: Task): Boolean {
        val daysDiff = Days.daysBetween(task.days?.startDayFor2DaysMode, DateTime.now()).days
        return daysDiff % 2 == 0
    }

    override fun isNotNeededDay(task: Task, date: DateTime?): Boolean {
        // A date an odd number of days from the start day is not due.
        val daysDiff = Days.daysBetween(date, task.days?.startDayFor2DaysMode).days
        return daysDiff % 2 != 0
    }

    override fun getNextReminderDate(task: Task, date: DateTime?): DateTime? {
        val datePlusDays = super.getNextReminderDate(task, date)
        return when {
            isNotNeededDay(task, datePlusDays) -> datePlusDays?.plusDays(1)
            else -> datePlusDays
        }
    }
}
