/*
 * Data class, declared as an EventBus subclass, pairing a NotificationMode with a task index;
 * customTime and partOfDay stay null unless passed.
 */
package com.elnodex.habittracker.utils

import com.elnodex.habittracker.reminders.NotificationMode
import com.elnodex.habittracker.reminders.PartOfDay

import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime

data class ReminderTimeSetEvent(
    val notificationMode: NotificationMode,
    val taskIndex: Int,
    val customTime: DateTime? = null,
    val partOfDay: PartOfDay? = null
) : EventBus()
