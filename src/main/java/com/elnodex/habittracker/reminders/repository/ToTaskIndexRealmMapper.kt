/*
 * Builds a new unmanaged TaskIndexRealm carrying the model's id, taskId and taskIndex; the
 * repository then copies it into Realm on add and update, and reads only its id on remove.
 */
package com.elnodex.habittracker.reminders.repository

import com.elnodex.habittracker.base.Mapper
import com.elnodex.habittracker.reminders.models.TaskIndex
import com.elnodex.habittracker.reminders.models.TaskIndexRealm

class ToTaskIndexRealmMapper : Mapper<TaskIndex, TaskIndexRealm> {

    override fun map(from: TaskIndex): TaskIndexRealm {

        return TaskIndexRealm().apply {

            id = from.id
            taskId = from.taskId
            taskIndex = from.taskIndex

        }

    }

}
