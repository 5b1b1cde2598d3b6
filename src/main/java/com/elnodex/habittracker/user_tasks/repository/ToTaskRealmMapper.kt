/*
 * Flattens a domain Task into a new unmanaged TaskRealm for RealmTaskRepository to write, storing
 * enums as keys, icons as codes and dates as java.util.Date. Days and completions become nested
 * Realm objects and lists that ToTaskMapper reads back.
 */
package com.elnodex.habittracker.user_tasks.repository

import com.elnodex.habittracker.add_task.models.Days
import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.base.Mapper
import com.elnodex.habittracker.user_tasks.models.CompletionRealm
import com.elnodex.habittracker.user_tasks.models.DaysRealm
import com.elnodex.habittracker.user_tasks.models.StringRealm
import com.elnodex.habittracker.user_tasks.models.TaskRealm
import com.elnodex.habittracker.utils.IconMap
import io.realm.RealmList
import org.joda.time.DateTime

class ToTaskRealmMapper: Mapper<Task, TaskRealm> {

    override fun map(from: Task) = TaskRealm().apply {
        id = from.id
        date = from.date.toDate()
        name = from.name
        iconCode = IconMap.getIconCode(from.iconId)
        timesPerDay = from.timesPerDay
        days = toDaysRealm(from.days)
        // Each completions map entry becomes one CompletionRealm, in the map's iteration order.
        completions = RealmList<CompletionRealm>().apply {
            addAll(from.completions.map(::toCompletionRealm))
        }
        notificationMode = from.notificationMode.key
        // A null customTime stays null here; on reading it becomes epoch 0.
        customTime = from.customTime?.toDate()
        partOfDay = from.partOfDay?.key
        taskType = from.taskType.key
    }

    /**
     * Always returns a DaysRealm: null days gives an empty day list and null start day and mode.
     */
    private fun toDaysRealm(days: Days?): DaysRealm {
        val daysRealm = DaysRealm()
        val list = RealmList<StringRealm>()
        days?.days?.forEach{
            // Each day is stored by name, which ToTaskMapper reads back through Day.from.
            list.add(toStringRealm(it.name))
        }
        daysRealm.days = list
        daysRealm.startDayFor2DaysMode = days?.startDayFor2DaysMode?.toDate()
        // The mode is stored by uiLabel, which ToTaskMapper passes to DaysMode.from, so the two
        // must match.
        daysRealm.daysMode = days?.daysMode?.uiLabel
        return daysRealm
    }

    private fun toCompletionRealm(entry: Map.Entry<DateTime, Int>): CompletionRealm {
        val completionRealm = CompletionRealm()
        completionRealm.date = entry.key?.toDate()
        completionRealm.count = entry.value
        return completionRealm
    }

    private fun toStringRealm(s: String): StringRealm {
        val stringRealm = StringRealm()
        stringRealm.string = s
        return stringRealm
    }
}
