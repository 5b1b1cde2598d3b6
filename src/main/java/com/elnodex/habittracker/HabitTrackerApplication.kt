/*
 * Sets up process-wide services once, when the app process starts. In order, it configures the
 * default Realm database by name and schema version, then Crashlytics through Fabric,
 * FlexibleAdapter logging and Joda time zone data. On Android O and later it then creates the
 * high-importance reminder notification channel. The companion constants are shared: notifications
 * posted with NOTIFICATION_CHANNEL_ID go to the channel created here.
 */
package com.elnodex.habittracker

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.support.annotation.RequiresApi
import com.crashlytics.android.Crashlytics
import eu.davidea.flexibleadapter.FlexibleAdapter
import io.fabric.sdk.android.Fabric
import io.realm.Realm
import io.realm.RealmConfiguration
import net.danlew.android.joda.JodaTimeAndroid

class HabitTrackerApplication : Application() {

    companion object {
        const val NOTIFICATION_CHANNEL_ID = "habit_tracker_notification_channel"

        const val DB_NAME = "habit-tracker.db"
        /**
         * Realm stores this in the database file; a change to the model schema needs a higher
         * value here.
         */
        const val DB_SCHEMA_VERSION = 1L
    }

    override fun onCreate() {
        super.onCreate()
        // Realm is initialised first so the default configuration is in place before any later
        // code opens a Realm.
        initRealm()
        initPlaceholder()
        initCrashlytics()
        initFlexibleAdapter()
        initJodaTime()

        // Notification channels exist only from API 26, which createNotificationChannel's
        // annotation requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
    }

    private fun initPlaceholder() {

    }

    private fun initRealm() {
        Realm.init(this)
        Realm.setDefaultConfiguration(
            RealmConfiguration.Builder()
                .name(DB_NAME)
                .schemaVersion(DB_SCHEMA_VERSION)
                .build()
        )
    }

    private fun initCrashlytics() {
        Fabric.with(this, Crashlytics())
    }

    private fun initFlexibleAdapter() {
        FlexibleAdapter.enableLogs(10)
    }

    private fun initJodaTime() {
        JodaTimeAndroid.init(this)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        // If the service is null, the lookup yields null and the safe call on
        // createNotificationChannel skips creation as well.
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        val notificationChannel =
            notificationManager?.getNotificationChannel(NOTIFICATION_CHANNEL_ID)

        // The channel is built only when missing, so later launches do not recreate it. Once a
        // channel exists, the system keeps its importance and the user's settings over these
        // values.
        if (notificationChannel == null) {
            NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                getString(R.string.reminder_channel_name),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = getString(R.string.reminder_channel_description)
                enableLights(true)
                enableVibration(true)
                setSound(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                )
            }.let {
                notificationManager?.createNotificationChannel(it)
            }
        }
    }
}
