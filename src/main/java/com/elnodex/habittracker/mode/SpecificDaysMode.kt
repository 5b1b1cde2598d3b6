/*
 * Implements a mode where a task is needed only on the weekdays listed in task.days. Weekdays are
 * matched by their upper-case US English name through Day.from. Streaks walk completed dates from
 * newest to oldest and step backwards through the day list each time. Percentages count only
 * listed days, and reminders move forward to the next listed day.
 */
package com.elnodex.habittracker.mode

import com.elnodex.habittracker.add_task.models.Day
import com.elnodex.habittracker.add_task.models.Task

import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.Days.daysBetween

class SpecificDaysMode: Mode() {

    /**
     * A date is complete when its count reaches timesPerDay, and today is left out. Suppose days
     * lists Monday then Wednesday, with completions on Wednesday the 10th, Monday the 8th and
     * Wednesday the 3rd. The result is a run of 3, because each date is the expected previous
     * weekday and no gap is over 7 days. The first broken run found is the newest one, and it
     * becomes lastStreak.
     */
    override fun lastAndBestStreaks(task: Task, today: DateTime): Pair<Int, Int> {
        val days = task.days?.days
        val completionsWithoutToday = task.completions
                .filterKeys { it != today }
        val minTimes = task.timesPerDay ?: -1

        val completeDates = completionsWithoutToday
                .filterValues{ it >= minTimes }
                .keys
                .sorted()
                .reversed()

        var longestStreak = 0
        var lastStreak: Int? = null
        val lastCompleteDate = completeDates.firstOrNull() ?: return Pair(0, 0)
        var relative = lastCompleteDate
        var streak = 0
        var index = days?.indexOf(Day.from(dayOfWeekName(relative)))

        completeDates.forEach {
            if (index == -1 || dayOfWeekName(it) != days?.get(index ?: 0)?.name ||  daysBetween(it, relative).days > 7) {
                lastStreak = lastStreak ?: streak
                streak = 1
                index = days?.indexOf(Day.from(dayOfWeekName(it))) ?: 0
                index = previousDayIndex(index ?: 0, days)
            } else {
                streak++
                if (streak > longestStreak) longestStreak = streak
                index = previousDayIndex(index ?: 0, days)
            }
            relative = it
        }
        lastStreak = lastStreak ?: streak

        // A needed day between the last completion and yesterday breaks the current streak
        val yesterday = today.minusDays(1)
        var date = lastCompleteDate.plusDays(1)
        while (date.isBefore(yesterday) || date == yesterday) {
            if (!isNotNeededDay(task, date)) {
                lastStreak = 0
                break
            }
            date = date.plusDays(1)
        }
        return Pair(lastStreak ?: 0, longestStreak)
    }

    override fun percentage(task: Task, daysCount: Int): Int {
        val today = DateTime.now().withTimeAtStartOfDay()
        var beginningDate = today.minusDays(daysCount)

        val filteredCompletions = task.completions.filterKeys {
            !it.isBefore(beginningDate)
        }
        var completeCount = 0
        var neededDaysCount = 0

        // The window runs from daysCount days ago up to yesterday; today is excluded. When no
        // listed day falls in it, the division gives NaN, which Math.round turns into 0.
        while (beginningDate.isBefore(today)) {
            task.days?.days?.let {
                if (it.contains(Day.from(dayOfWeekName(beginningDate)))) {
                    (filteredCompletions.get(beginningDate) ?: -1).let {
                        // A missing completion becomes -1, so it never counts, even when
                        // timesPerDay is null and the threshold is 0.
                        if (it >= (task.timesPerDay ?: 0)) completeCount++
                    }
                    neededDaysCount++
                }
            }
            beginningDate = beginningDate.plusDays(1)
        }
        return Math.round((completeCount * 100.0) / neededDaysCount ).toInt()
    }

    override fun shouldAddDate(task: Task): Boolean {
            task.days?.days?.let {
                if (it.contains(Day.from(dayOfWeekName(DateTime.now())))) return true
            }
        return false
    }

    /**
     * When task.days is null, every day is treated as needed.
     */
    override fun isNotNeededDay(task: Task,date: DateTime?): Boolean {
        task.days?.days?.let {
            if (!it.contains(Day.from(dayOfWeekName(date)))) return true
        }
        return false
    }

    private fun dayOfWeekName(date: DateTime?): String {
        return date?.dayOfWeek()?.getAsText(Locale.US)?.toUpperCase() ?: ""
    }

    /**
     * Moves the base result forward one day at a time until it lands on a listed weekday. It then
     * applies withDayOfWeek with that entry's key, which Joda requires to be between 1 and 7.
     */
    override fun getNextReminderDate(task: Task, date: DateTime?): DateTime? {
        var tomorrowDate = super.getNextReminderDate(task, date)

        val days = task.days?.days
        var index = days?.indexOf(Day.from(dayOfWeekName(tomorrowDate))) ?: -1

        while (index == -1) {
            tomorrowDate = tomorrowDate?.plusDays(1)
            index = days?.indexOf(Day.from(dayOfWeekName(tomorrowDate))) ?: -1
        }

        return tomorrowDate?.withDayOfWeek(
                days?.get(index)?.key?.toInt() ?: 1
        )
    }

    /**
     * Steps back one place in the list and wraps from the first entry to the last. A null list
     * gives 0.
     */
    private fun previousDayIndex(index: Int, days: List<Day?>?): Int {
        return when {
            index > 0 -> index - 1
            else -> (days?.size ?: 1) - 1
        }
    }
}
