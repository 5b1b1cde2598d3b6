/*
 * Realm-stored row mapping a task id to its index, keyed by its own id.
 */
package com.elnodex.habittracker.reminders.models

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class TaskIndexRealm: RealmObject() {

    companion object {

        /**
         * Field names for Realm queries; they must match the property names below.
         */
        const val FIELD_TASK_ID: String = "taskId"
        const val FIELD_TASK_INDEX: String = "taskIndex"

    }

    @PrimaryKey var id: String? = null
    var taskId: String? = null
    var taskIndex: Int? = null

}
