/*
 * AM and PM, keyed 0 and 1. fromKey maps every key except 0, null included, to PM.
 */
package com.elnodex.habittracker.reminders

enum class PartOfDay(val key: Int, val partName: String) {
    AM(0, "AM"),
    PM(1, "PM");

    companion object {
        fun fromKey(key: Int?): PartOfDay {
            return when (key) {
                0 -> AM
                else -> PM
            }
        }
    }
}
