/*
 * Checks what the application's start-up sets up before any activity runs. It creates the reminder
 * notification channel with its name, description and high importance. It opens the database,
 * which a repository write and read then use, and whose file sits under the files directory. It
 * loads Joda-Time zone data from resources.
 */
package com.elnodex.habittracker

import android.app.NotificationManager
import com.elnodex.habittracker.reminders.models.TaskIndex
import com.elnodex.habittracker.reminders.repository.RealmTaskIndexRepository
import com.elnodex.habittracker.reminders.repository.TaskIndexSpecification
import net.danlew.android.joda.ResourceZoneInfoProvider
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class AppStartTest : AppTest() {

    @Test
    fun `app start opens the database, creates the reminder channel and loads Joda's zones`() {
        val channel = app.getSystemService(NotificationManager::class.java)
            .getNotificationChannel(HabitTrackerApplication.NOTIFICATION_CHANNEL_ID)
        assertEquals(app.getString(R.string.reminder_channel_name), channel.name)
        assertEquals(app.getString(R.string.reminder_channel_description), channel.description)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)

        // A write followed by a read through a new repository shows the database is open and keeps
        // the row.
        RealmTaskIndexRepository().add(TaskIndex("row", "task", 0))
        assertEquals(listOf(TaskIndex("row", "task", 0)), RealmTaskIndexRepository().query(TaskIndexSpecification()))
        assertTrue(File(app.filesDir, HabitTrackerApplication.DB_NAME).isFile)

        // A zone id that resolves to itself shows the resource provider has its zone data.
        assertTrue(DateTimeZone.getProvider() is ResourceZoneInfoProvider)
        assertEquals("Europe/Paris", DateTimeZone.forID("Europe/Paris").id)
    }
}
