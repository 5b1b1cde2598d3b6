/*
 * Per-task reminder modes, each pairing the integer stored on a task with a string resource used
 * as its label.
 */
package com.elnodex.habittracker.reminders

import android.support.annotation.StringRes
import com.elnodex.habittracker.R

enum class NotificationMode(val key: Int, @StringRes val modeName: Int) {
    NO_REMINDER(0, R.string.reminders_no_reminder),
    AUTOMATIC_TIME(1, R.string.reminders_automatic_time),
    CUSTOM_TIME(2, R.string.reminders_custom_time);

    companion object {
        /**
         * Null and unknown keys fall back to AUTOMATIC_TIME rather than NO_REMINDER; for example,
         * fromKey(7) and fromKey(null) both return AUTOMATIC_TIME.
         */
        fun fromKey(key: Int?): NotificationMode {
            return when {
                key == NO_REMINDER.key -> NO_REMINDER
                key == AUTOMATIC_TIME.key -> AUTOMATIC_TIME
                key == CUSTOM_TIME.key -> CUSTOM_TIME
                else -> AUTOMATIC_TIME
            }
        }
    }
}
