package com.elnodex.habittracker.utils

import android.content.Context
import com.elnodex.habittracker.reminders.AllNotificationsMode

/**
 * Extension forms of the PrefernecesUtils functions, for callers that hold a nullable Context.
 */
fun Context?.readNotificationsMode(): AllNotificationsMode = readNotificationsMode(this)

fun Context?.saveNotificationsMode(allNotificationsMode: AllNotificationsMode) =
    saveNotificationsMode(this, allNotificationsMode)

fun Context?.readSnoozeDuration(): Int = readSnoozeDuration(this)

fun Context?.saveSnoozeDuration(duration: Int) = saveSnoozeDuration(this, duration)

fun Context?.isSubscribed(): Boolean = isSubscribed(this)
