/*
 * Int codes for task preview modes: default, calendar and charts.
 */
package com.elnodex.habittracker.user_tasks

class TaskPreviewMode {
    companion object {
        const val DEFAULT = 0
        const val CALENDAR = 1
        const val CHARTS = 2
    }

}
