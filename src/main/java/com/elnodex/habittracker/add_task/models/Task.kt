/*
 * Holds one habit task and lets Android's Parcel mechanism flatten and rebuild it so it can be
 * passed between components. The Parcel constructor reads values in exactly the order
 * writeToParcel writes them. The completions map is handled by the companion's
 * writeCompletions/readCompletions pair. modeImplementation turns the stored days setting into a
 * Mode strategy object.
 */
package com.elnodex.habittracker.add_task.models

import android.os.Parcel
import android.os.Parcelable
import com.elnodex.habittracker.mode.Every2DaysMode
import com.elnodex.habittracker.mode.EveryDayMode
import com.elnodex.habittracker.mode.Mode
import com.elnodex.habittracker.mode.SpecificDaysMode
import com.elnodex.habittracker.reminders.NotificationMode
import com.elnodex.habittracker.reminders.PartOfDay
import com.elnodex.habittracker.user_tasks.TaskPreviewMode
import com.elnodex.habittracker.user_tasks.models.ChartData
import org.joda.time.DateTime

data class Task
(
        val id: String? ,
        val date: DateTime = DateTime.now(),
        val name: String?,
        val iconId: Int?,
        val timesPerDay: Int?,
        val days: Days?,
        val completions: MutableMap<DateTime, Int>,
        var mode: Int = TaskPreviewMode.DEFAULT,
        var chartData: ChartData? = null,

        var notificationMode: NotificationMode =
                NotificationMode.AUTOMATIC_TIME,
        var customTime: DateTime? = null,
        var partOfDay: PartOfDay? = null,

        val taskType: TaskType = TaskType.POSITIVE_HABIT

): Parcelable
{
    // Each read must mirror writeToParcel's order, so adding or moving a field on one side without
    // the other shifts every later read. iconId and timesPerDay use readValue so that a written
    // null comes back as null.
    constructor(source: Parcel) : this(
            source.readString(),
            source.readSerializable() as DateTime,
            source.readString(),
            source.readValue(Int::class.java.classLoader) as? Int,
            source.readValue(Int::class.java.classLoader) as? Int,
            source.readParcelable<Days>(Days::class.java.classLoader),
            readCompletions(source),
            source.readInt(),
            source.readParcelable<ChartData>(ChartData::class.java.classLoader),
            source.readSerializable() as NotificationMode,
            source.readSerializable() as? DateTime,
            source.readSerializable() as PartOfDay?,
            source.readSerializable() as TaskType
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        dest.writeString(id)
        dest.writeSerializable(date)
        dest.writeString(name)
        // writeValue rather than writeInt lets a null iconId or timesPerDay round-trip.
        dest.writeValue(iconId)
        dest.writeValue(timesPerDay)
        dest.writeParcelable(days, flags)
        // Completions go through the companion helper, which writes a count followed by pairs,
        // because Parcel is given no map writer here.
        writeCompletions(dest, completions)
        dest.writeInt(mode)
        dest.writeParcelable(chartData, flags)
        dest.writeSerializable(notificationMode)
        dest.writeSerializable(customTime)
        dest.writeSerializable(partOfDay)
        dest.writeSerializable(taskType)
        Unit
    }

    // Creates a new Mode object on every access. It throws IllegalStateException when days is null
    // or its daysMode is not one of the three handled values.
    val modeImplementation: Mode get()
    {
        when(days?.daysMode)
        {
            DaysMode.EVERY_DAY -> return EveryDayMode()
            DaysMode.SPECIFIC_DAYS -> return SpecificDaysMode()
            DaysMode.EVERY_2_DAYS -> return Every2DaysMode()
            else -> throw  IllegalStateException()
        }
    }

    override fun describeContents() = 0


    companion object CREATOR : Parcelable.Creator<Task> {
        override fun createFromParcel(source: Parcel): Task = Task(source)
        override fun newArray(size: Int): Array<Task?> = arrayOfNulls(size)

        // Writes the entry count followed by each date/count pair
        fun writeCompletions(dest: Parcel, completions: Map<DateTime, Int>)
        {
            // The count is written first so readCompletions knows how many pairs follow. For
            // example, two entries give the sequence 2, date, count, date, count.
            dest.writeInt(completions.size)
            for(entry in completions)
            {
                dest.writeSerializable(entry.key)
                dest.writeInt(entry.value)
            }
        }

        fun readCompletions(source: Parcel): MutableMap<DateTime, Int>
        {
            // Keys are gathered as nullable because the as? cast yields null for a missing or
            // non-DateTime value. If a date repeats, the later pair overwrites the earlier one.
            val map: MutableMap<DateTime?, Int> = mutableMapOf()
            val size = source.readInt()

            for(i in 0 until size)
            {
                val key = source.readSerializable() as? DateTime
                val value = source.readInt()
                map[key] = value
            }

            @Suppress("UNCHECKED_CAST")
            return map as MutableMap<DateTime, Int>
        }
    }
}
