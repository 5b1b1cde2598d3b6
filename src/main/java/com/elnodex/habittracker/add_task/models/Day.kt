/*
 * Lists the seven weekdays, each paired with a string key from "1" for Monday to "7" for Sunday,
 * and maps a name back to its constant.
 */
package com.elnodex.habittracker.add_task.models

enum class Day(val key: String) {
    MONDAY("1"),
    TUESDAY("2"),
    WEDNESDAY("3"),
    THURSDAY("4"),
    FRIDAY("5"),
    SATURDAY("6"),
    SUNDAY("7");

    companion object {
        /**
         * Matches only the exact constant name, such as "FRIDAY"; null, lowercase or unknown names
         * all fall back to MONDAY instead of failing.
         */
        fun from(name: String?): Day {
            return when (name) {
                MONDAY.name -> MONDAY
                TUESDAY.name -> TUESDAY
                WEDNESDAY.name -> WEDNESDAY
                THURSDAY.name -> THURSDAY
                FRIDAY.name -> FRIDAY
                SATURDAY.name -> SATURDAY
                SUNDAY.name -> SUNDAY
                else -> null
            } ?: MONDAY
        }
    }
}
