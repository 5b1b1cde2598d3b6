/*
 * Data class holding a snooze duration Int, declared as an EventBus subclass.
 */
package com.elnodex.habittracker.utils

import org.greenrobot.eventbus.EventBus

data class SnoozeDurationEvent(val duration: Int) : EventBus()
