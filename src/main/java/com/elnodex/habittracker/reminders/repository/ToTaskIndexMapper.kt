/*
 * Builds a TaskIndex from a stored TaskIndexRealm's id, taskId and taskIndex, in that order;
 * RealmTaskIndexRepository.query applies it to each result.
 */
package com.elnodex.habittracker.reminders.repository

import com.elnodex.habittracker.base.Mapper
import com.elnodex.habittracker.reminders.models.TaskIndex
import com.elnodex.habittracker.reminders.models.TaskIndexRealm

class ToTaskIndexMapper : Mapper<TaskIndexRealm, TaskIndex> {

    override fun map(from: TaskIndexRealm): TaskIndex {

        return from.run {

            TaskIndex(id,
                    taskId,
                    taskIndex)

        }

    }
}
