/*
 * App-wide reminder modes, each keyed by an integer that is stored and read back.
 */
package com.elnodex.habittracker.reminders

enum class AllNotificationsMode(val key: Int) {
    NONE(0),
    SINGLE_DAILY_REMINDER(1),
    FOR_EACH_TASK(2);

    companion object {
        /**
         * Any key other than 0 or 1 maps to FOR_EACH_TASK.
         */
        fun fromKey(key: Int): AllNotificationsMode {
            return when (key) {
                0 -> NONE
                1 -> SINGLE_DAILY_REMINDER
                else -> FOR_EACH_TASK
            }
        }
    }
}
