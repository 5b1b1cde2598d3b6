/*
 * Integer day-status codes that TaskCalendarAdapter maps to cell drawables.
 */
package com.elnodex.habittracker.user_tasks.models

class DayStatus {
    companion object {
        const val COMPLETED = 0
        const val NOT_NEEDED = 1
        const val MISSED = 2
        const val TODAY = 3
        const val FUTURE = 4
    }
}
