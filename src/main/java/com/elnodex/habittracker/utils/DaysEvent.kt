/*
 * Data class holding a Days value, declared as an EventBus subclass.
 */
package com.elnodex.habittracker.utils

import com.elnodex.habittracker.add_task.models.Days

import org.greenrobot.eventbus.EventBus

data class DaysEvent(val days: Days) : EventBus()
