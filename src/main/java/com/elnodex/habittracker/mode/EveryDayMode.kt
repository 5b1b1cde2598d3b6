/*
 * Scores a task due every day: every date is added and due. Streaks count runs of qualifying
 * completion days with no missed day, and percentage divides the qualifying days in the window by
 * daysCount.
 */
package com.elnodex.habittracker.mode

import com.elnodex.habittracker.add_task.models.Task
import org.joda.time.DateTime
import org.joda.time.Days

class EveryDayMode : Mode() {
    override fun lastAndBestStreaks(task: Task, today: DateTime): Pair<Int, Int> {
        // A day qualifies when its count reaches timesPerDay, or is -1 or more when that is null;
        // the today key is skipped.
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
                    // Days 0 or 1 apart continue the run; a wider step ends it, and the first
                    // break fixes the last streak. E.g. days 10, 9, 7 give (2, 2) if 10 is
                    // yesterday.
                    if (diff != 0
                            && diff != 1) {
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
            val diff = Days.daysBetween(days.first(), DateTime.now().minusDays(1)).days
            // The last streak drops to 0 unless the newest qualifying day is yesterday or later.
            if (diff >= 1) {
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

        // The denominator is daysCount itself: e.g. 5 qualifying days of 7 give 500 / 7 ≈ 71.4,
        // rounded to 71.
        val result = (days.size * 100.0) / daysCount
        return Math.round(result).toInt()
    }

    override fun shouldAddDate(task: Task): Boolean = true

    override fun isNotNeededDay(task: Task, date: DateTime?): Boolean = false
}
