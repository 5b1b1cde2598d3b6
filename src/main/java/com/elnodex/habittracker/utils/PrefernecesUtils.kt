/*
 * Reads and writes app settings in one private SharedPreferences file, each setting under its own
 * key constant. Every function takes a nullable Context: a write does nothing on null, and a read
 * falls back to the same default it uses for a missing key. Because writes go through apply(), a
 * read right after a save already sees the new value in memory while the disk write finishes
 * later.
 */
package com.elnodex.habittracker.utils

import android.content.Context

import com.elnodex.habittracker.reminders.AllNotificationsMode
import com.elnodex.habittracker.reminders.snooze.SnoozeDurationPickerFragment.Companion.SNOOZE_DURATION_30

/**
 * Every function below opens this same file, so renaming it leaves previously stored values
 * behind.
 */
const val PREF_NAME = "habit_tracker_prefs"
const val PREF_ALL_NOTIFICATIONS_MODE = "all_notifications_mode"
const val PREF_IS_TUTORIAL_SHOWN = "is_tutorial_shown"
const val PREF_APP_LAUNCH_COUNT = "app_launch_count"
const val PREF_SNOOZE_DURATION_MIN = "snooze_duration"
const val PREF_IS_LONG_TAP_TIP_SHOWN = "is_long_tap_tip_shown"
/**
 * isSubscribed treats any non-empty value stored under this key as an active subscription.
 */
const val PREF_CURRENT_SKU = "current_sku"

/**
 * MODE_PRIVATE opens the file as private to the app. A null context skips the write, and apply() writes
 * to disk in the background.
 */
fun saveNotificationsMode(context: Context?, allNotificationsMode: AllNotificationsMode) {
    context
        ?.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        ?.edit()
        ?.putInt(PREF_ALL_NOTIFICATIONS_MODE, allNotificationsMode.key)
        ?.apply()
}

/**
 * The mode is stored as its Int key and mapped back through fromKey; a null context and a missing
 * entry both yield FOR_EACH_TASK's key.
 */
fun readNotificationsMode(context: Context?): AllNotificationsMode =
    AllNotificationsMode.fromKey(
        context
            ?.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            ?.getInt(PREF_ALL_NOTIFICATIONS_MODE, AllNotificationsMode.FOR_EACH_TASK.key)
            ?: AllNotificationsMode.FOR_EACH_TASK.key
    )

/**
 * Only ever writes true; no function in this file sets the flag back to false.
 */
fun setTutorialShown(context: Context?) {
    context
        ?.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        ?.edit()
        ?.putBoolean(PREF_IS_TUTORIAL_SHOWN, true)
        ?.apply()
}

fun isTutorialShown(context: Context?) =
    context
        ?.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        ?.getBoolean(PREF_IS_TUTORIAL_SHOWN, false)
        ?: false

/**
 * Stores the count exactly as given, so the caller does the counting, for example by saving
 * readAppLaunchCount plus one.
 */
fun saveAppLaunchCount(context: Context?, appLaunchCount: Int) {
    context
        ?.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        ?.edit()
        ?.putInt(PREF_APP_LAUNCH_COUNT, appLaunchCount)
        ?.apply()
}

/**
 * Returns 0 when the context is null or no count has been saved yet.
 */
fun readAppLaunchCount(context: Context?) =
    context
        ?.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        ?.getInt(PREF_APP_LAUNCH_COUNT, 0)
        ?: 0

fun saveSnoozeDuration(context: Context?, duration: Int) {
    context
        ?.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        ?.edit()
        ?.putInt(PREF_SNOOZE_DURATION_MIN, duration)
        ?.apply()
}

/**
 * Falls back to SNOOZE_DURATION_30 both for a null context and when no duration has been saved.
 */
fun readSnoozeDuration(context: Context?) =
    context
        ?.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        ?.getInt(PREF_SNOOZE_DURATION_MIN, SNOOZE_DURATION_30)
        ?: SNOOZE_DURATION_30

/**
 * isShown defaults to true, so the plain call marks the tip as seen, while passing false clears it
 * again.
 */
fun saveLongTapTipShown(context: Context?, isShown: Boolean = true) {
    context
        ?.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        ?.edit()
        ?.putBoolean(PREF_IS_LONG_TAP_TIP_SHOWN, isShown)
        ?.apply()
}

fun isLongTapTipShown(context: Context?) =
    context
        ?.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        ?.getBoolean(PREF_IS_LONG_TAP_TIP_SHOWN, false)
        ?: false

fun saveSubscriptionSku(context: Context?, currentSku: String) {
    context
        ?.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        ?.edit()
        ?.putString(PREF_CURRENT_SKU, currentSku)
        ?.apply()
}

/**
 * Unlike the other readers this has no elvis fallback, so its type is a nullable String that is
 * null whenever the context is null.
 */
fun readSubscriptionSku(context: Context?) =
    context
        ?.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        ?.getString(PREF_CURRENT_SKU, "")

/**
 * A null context and a missing key both collapse to an empty string, giving false; saving any SKU
 * text through saveSubscriptionSku makes this return true.
 */
fun isSubscribed(context: Context?): Boolean {
    val sku =  context
        ?.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        ?.getString(PREF_CURRENT_SKU, "") ?: ""
    return sku.isNotEmpty()
}
