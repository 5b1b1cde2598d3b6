/*
 * Separates positive habits from bad ones, giving each a stored key, the amount added per
 * completion and a tip string resource. from maps a stored key back to a type.
 */
package com.elnodex.habittracker.add_task.models

import android.support.annotation.StringRes
import com.elnodex.habittracker.R

enum class TaskType(val key: Int,
                    val incrementValue: Int,
                    @StringRes val tipMessage: Int)
{
    POSITIVE_HABIT(0, 1, R.string.long_tap_slide_text),
    BAD_HABIT(1, -1, R.string.long_tap_for_bad_habits);

    companion object
    {
        fun from(key: Int?): TaskType
        {
            // A null key or any value other than BAD_HABIT's key 1 falls back to POSITIVE_HABIT.
            if(key == null) return POSITIVE_HABIT
            else if(key == BAD_HABIT.key) return BAD_HABIT

            return POSITIVE_HABIT
        }
    }
}
