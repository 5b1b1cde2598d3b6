/*
 * Names the three scheduling modes, each tied to the string resource id used as its label.
 */
package com.elnodex.habittracker.add_task.models

import android.support.annotation.StringRes
import com.elnodex.habittracker.R

enum class DaysMode(@StringRes val uiLabel: Int) {
    EVERY_DAY(R.string.create_habit_every_day),
    SPECIFIC_DAYS(R.string.create_habit_specific_days),
    EVERY_2_DAYS(R.string.task_days_every_two_days);

    companion object {
        /**
         * Looks a mode up by its label resource id rather than its name; null or any other id
         * yields EVERY_DAY.
         */
        fun from(name: Int?): DaysMode {
            return when (name) {
                EVERY_DAY.uiLabel -> EVERY_DAY
                SPECIFIC_DAYS.uiLabel -> SPECIFIC_DAYS
                EVERY_2_DAYS.uiLabel -> EVERY_2_DAYS
                else -> null
            } ?: EVERY_DAY
        }
    }
}
