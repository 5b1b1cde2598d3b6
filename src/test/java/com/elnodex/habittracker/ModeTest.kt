/*
 * Calls a task's modeImplementation directly for every-day, specific-days and every-2-days
 * schedules. It checks streaks, percentages, days not needed, the next reminder time, calendar
 * codes and custom reminder alarms. Tasks are built in memory, with completions keyed by midnight
 * of December days. The clock is fixed before each test and freed after, so every comparison uses
 * the same now.
 */
package com.elnodex.habittracker

import android.app.AlarmManager
import com.elnodex.habittracker.add_task.models.Day
import com.elnodex.habittracker.add_task.models.Day.FRIDAY
import com.elnodex.habittracker.add_task.models.Day.MONDAY
import com.elnodex.habittracker.add_task.models.Day.WEDNESDAY
import com.elnodex.habittracker.add_task.models.Days
import com.elnodex.habittracker.add_task.models.DaysMode
import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.reminders.PartOfDay
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The schedule rules, on a fixed clock: now is Wednesday 16 December 2026, 15:30.
 */
class ModeTest : AppTest() {

    private val now = DateTime(2026, 12, 16, 15, 30)
    private val today = now.withTimeAtStartOfDay()

    @Before
    fun fixClock() = DateTimeUtils.setCurrentMillisFixed(now.millis)

    @After
    fun freeClock() = DateTimeUtils.setCurrentMillisSystem()

    private fun dec(day: Int) = DateTime(2026, 12, day, 0, 0)

    /**
     * Each given day gets 1, and the 13th always gets an explicit 0, so the gap there is a stored
     * zero rather than a missing key.
     */
    private fun everyDay(vararg done: Int) =
        task("Run", completions = done.associate { dec(it) to 1 } + (dec(13) to 0))

    private fun specificDays(days: List<Day>, vararg done: Int) =
        task("Gym", days = Days(days, null, DaysMode.SPECIFIC_DAYS), completions = done.associate { dec(it) to 1 })

    /**
     * Counting starts from 2 December, so the needed days are the even dates, as the checks on the
     * 15th and 16th show.
     */
    private fun every2Days(vararg done: Int) =
        task("Swim", days = Days(null, dec(2), DaysMode.EVERY_2_DAYS), completions = done.associate { dec(it) to 1 })

    /**
     * A pair of last streak to best streak, judged up to the fixed today.
     */
    private fun Task.streaks() = modeImplementation.lastAndBestStreaks(this, today)

    private fun Task.percentages() = listOf(7, 30).map { modeImplementation.percentage(this, it) }

    private fun Task.nextReminder(hour: Int, minute: Int) =
        modeImplementation.getNextReminderDate(this, now.withTime(hour, minute, 0, 0))

    @Test
    fun `streaks leave today out and break at gaps in each schedule`() {
        // Today is left out, so the last streak is the 15th and 14th, giving 2. The stored 0 on
        // the 13th breaks it, and the 12th to 10th give the best of 3.
        assertEquals(2 to 3, everyDay(16, 15, 14, 12, 11, 10).streaks())
        // With the 15th missing, the last streak is 0.
        assertEquals(0 to 3, everyDay(16, 12, 11, 10).streaks())
        // A day counts only at the full target of 3; the 13th at 1 does not, so both streaks are
        // the 14th and 15th.
        val stretch = task("Stretch", timesPerDay = 3, completions = mapOf(dec(13) to 1, dec(14) to 3, dec(15) to 3))
        assertEquals(2 to 2, stretch.streaks())

        val mwf = listOf(MONDAY, WEDNESDAY, FRIDAY)
        // The 16th is a Wednesday. Last: Monday 14, Friday 11 and Wednesday 9 make 3, and the
        // missing Monday 7 stops it. Friday 4 and Wednesday 2 make only 2.
        assertEquals(3 to 3, specificDays(mwf, 16, 14, 11, 9, 4, 2).streaks())
        // Without the 14th the last streak is 0, and the best is 2.
        assertEquals(0 to 2, specificDays(mwf, 16, 11, 9, 4, 2).streaks())

        // Last: the 14th and 12th, broken at the 10th. Best: the 8th, 6th and 4th.
        assertEquals(2 to 3, every2Days(16, 14, 12, 8, 6, 4).streaks())
        assertEquals(0 to 3, every2Days(16, 8, 6, 4).streaks())
    }

    @Test
    fun `percentages count the done days of the last 7 and 30 days that each schedule needs`() {
        // Today is left out: the 9th to 15th hold 5 done of 7, giving 71. Thirty days hold 5 of
        // 30, and 16.7 rounds to 17.
        assertEquals(listOf(71, 17), everyDay(16, 15, 14, 12, 11, 10).percentages())
        // The 9th to 15th need Monday, Friday and Wednesday, all done, giving 100. From 16
        // November to 15 December, 13 days are needed and 5 done, and 38.5 shows as 38.
        assertEquals(listOf(100, 38), specificDays(listOf(MONDAY, WEDNESDAY, FRIDAY), 14, 11, 9, 4, 2).percentages())
        // Seven days need the 10th, 12th and 14th, with 2 done, giving 67. The 30-day window
        // reaches back before the 2 December start: alternate days from 16 November to 14 December
        // make 15 needed days, 5 done, giving 33.
        assertEquals(listOf(67, 33), every2Days(16, 14, 12, 8, 6, 4).percentages())
    }

    @Test
    fun `days not needed and the next reminder follow each schedule`() {
        assertFalse(everyDay().modeImplementation.isNotNeededDay(everyDay(), dec(15)))
        // 16:00 is still ahead today; 15:30 is exactly now, so it moves a full day on; 10:00 has
        // passed, so it falls on the 17th.
        assertEquals(now.withTime(16, 0, 0, 0), everyDay().nextReminder(16, 0))
        assertEquals(now.plusDays(1), everyDay().nextReminder(15, 30))
        assertEquals(dec(17).withTime(10, 0, 0, 0), everyDay().nextReminder(10, 0))

        val mondaysAndFridays = specificDays(listOf(MONDAY, FRIDAY))
        // Wednesday the 16th is not needed, and Friday the 18th is, so the 10:00 reminder skips
        // Thursday.
        assertTrue(mondaysAndFridays.modeImplementation.isNotNeededDay(mondaysAndFridays, dec(16)))
        assertFalse(mondaysAndFridays.modeImplementation.isNotNeededDay(mondaysAndFridays, dec(18)))
        assertEquals(dec(18).withTime(10, 0, 0, 0), mondaysAndFridays.nextReminder(10, 0))

        val swim = every2Days()
        assertTrue(swim.modeImplementation.isNotNeededDay(swim, dec(15)))
        assertFalse(swim.modeImplementation.isNotNeededDay(swim, dec(16)))
        // 10:00 has passed and the 17th is odd, so the next reminder is the 18th; 16:00 is still
        // ahead on a needed day, so it is today.
        assertEquals(dec(18).withTime(10, 0, 0, 0), swim.nextReminder(10, 0))
        assertEquals(now.withTime(16, 0, 0, 0), swim.nextReminder(16, 0))
    }

    @Test
    fun `calendar data marks each day of the month done, not needed, missed, today or to come`() {
        val mondays = specificDays(listOf(MONDAY), 14).copy(timesPerDay = 1)
        // A 0 stored on Tuesday the 15th still reads as not needed, because the day is not
        // scheduled.
        mondays.completions[dec(15)] = 0
        // By day of the month: 0 done, 1 not needed, 2 missed, 3 today, 4 to come. Monday the 7th
        // has no completion, so it is missed, while Mondays the 21st and 28th are to come.
        val expected = (1..31).map {
            when {
                it > 16 -> 4
                it == 16 -> 3
                it == 14 -> 0
                it == 7 -> 2
                else -> 1
            }
        }
        assertEquals(expected, mondays.modeImplementation.getCalendarData(mondays))
    }

    @Test
    fun `a custom reminder time turns AM and PM into the hour of the day`() {
        val alarmManager = app.getSystemService(AlarmManager::class.java)
        // 12 AM is hour 0 and 12 PM is noon. 3 PM, at 15:45, is still ahead of 15:30, so it fires
        // today; the other three have passed and fire on the 17th.
        val cases = listOf(
            Triple(3, PartOfDay.PM, now.withTime(15, 45, 0, 0)),
            Triple(12, PartOfDay.AM, dec(17).withTime(0, 45, 0, 0)),
            Triple(12, PartOfDay.PM, dec(17).withTime(12, 45, 0, 0)),
            Triple(9, PartOfDay.AM, dec(17).withTime(9, 45, 0, 0))
        )
        cases.forEach { (hour, partOfDay, expected) ->
            val task = everyDay().apply {
                // The hour is given on the 12-hour scale, and partOfDay supplies AM or PM.
                customTime = now.withTime(hour, 45, 0, 0)
                this.partOfDay = partOfDay
            }
            task.modeImplementation.setUpCustomReminder(app, alarmManager, task)
            assertEquals(expected.millis, shadowOf(alarmManager).peekNextScheduledAlarm()!!.triggerAtTime)
            // Cancelled after each case, so the next peek sees only that case's alarm.
            task.modeImplementation.cancelCustomReminder(app, alarmManager, task)
        }
    }
}
