/*
 * Data class holding an icon id Int, declared as an EventBus subclass.
 */
package com.elnodex.habittracker.utils

import org.greenrobot.eventbus.EventBus

data class IconEvent(val iconId: Int) : EventBus()
