/*
 * Turns a stored TaskRealm back into a domain Task, converting stored codes and keys into icon ids
 * and mode values and stored dates into Joda DateTime. Missing nested data is filled with
 * defaults, so a partly empty record still yields a Task.
 */
package com.elnodex.habittracker.user_tasks.repository

import com.elnodex.habittracker.add_task.models.Day
import com.elnodex.habittracker.add_task.models.Days
import com.elnodex.habittracker.add_task.models.DaysMode
import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.add_task.models.TaskType
import com.elnodex.habittracker.base.Mapper
import com.elnodex.habittracker.reminders.NotificationMode
import com.elnodex.habittracker.reminders.PartOfDay
import com.elnodex.habittracker.user_tasks.models.CompletionRealm
import com.elnodex.habittracker.user_tasks.models.DaysRealm
import com.elnodex.habittracker.user_tasks.models.TaskRealm
import com.elnodex.habittracker.utils.IconMap
import io.realm.RealmList
import org.joda.time.DateTime

class ToTaskMapper: Mapper<TaskRealm, Task> {
    /**
     * A null customTime becomes a DateTime at epoch millisecond 0 rather than null.
     */
    override fun map(from: TaskRealm) = Task(
        id = from.id,
        name = from.name,
        iconId = IconMap.getIconByCode(from.iconCode),
        timesPerDay = from.timesPerDay,
        days = toDays(from.days),
        completions = toCompletions(from.completions),
        notificationMode = NotificationMode.fromKey(from.notificationMode),
        customTime = DateTime(from.customTime?.time ?: 0L),
        partOfDay = PartOfDay.fromKey(from.partOfDay),
        taskType = TaskType.from(from.taskType),
        date = DateTime(from.date))

    private fun toDays(daysRealm: DaysRealm?): Days {
        // With no DaysRealm, days is null and is passed to Days as is.
        val days = daysRealm?.days?.map { Day.from(it.string) }
        // Joda treats a null instant as now, so a missing start day becomes the current time.
        val startDayForEvery2days = DateTime(daysRealm?.startDayFor2DaysMode)
        val daysMode = DaysMode.from(daysRealm?.daysMode)
        return Days(days, startDayForEvery2days, daysMode)
    }

    private fun toCompletions(list: RealmList<CompletionRealm>?): MutableMap<DateTime, Int> {
        val map = mutableMapOf<DateTime, Int>()
        // A null list yields an empty map; if two entries share a date, the later one's count
        // overwrites the earlier.
        list?.forEach {
            // A missing date maps to epoch 0 and a missing count to 0.
            val date = DateTime(it.date?.time ?: 0L)
            val count = it.count ?: 0
            map[date] = count
        }
        return map
    }
}
