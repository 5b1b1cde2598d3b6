/*
 * Describes a preset habit by name and optional icon resource, with a notification mode that can
 * be changed after creation.
 */
package com.elnodex.habittracker.add_task.models

import android.support.annotation.DrawableRes
import com.elnodex.habittracker.reminders.NotificationMode

data class PresetItem(
    val name: String?,
    @DrawableRes val iconId: Int?,
    var notificationMode: NotificationMode? = null
)
