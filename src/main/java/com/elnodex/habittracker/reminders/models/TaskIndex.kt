/*
 * Plain holder pairing a task id with its position index.
 */
package com.elnodex.habittracker.reminders.models

data class TaskIndex(
        val id: String? = null,
        val taskId: String? = null,
        var taskIndex: Int? = null
)
