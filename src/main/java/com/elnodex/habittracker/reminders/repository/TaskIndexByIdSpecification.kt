/*
 * Selects the stored TaskIndexRealm rows whose task id field equals taskId, unsorted, for
 * RealmTaskIndexRepository.query; the list may hold several rows or none.
 */
package com.elnodex.habittracker.reminders.repository

import com.elnodex.habittracker.base.RealmSpecification
import com.elnodex.habittracker.reminders.models.TaskIndexRealm
import io.realm.Realm
import io.realm.RealmResults

class TaskIndexByIdSpecification(val taskId: String?) : RealmSpecification<TaskIndexRealm> {

    override fun toRealmResults(realm: Realm): RealmResults<TaskIndexRealm> {

        return realm.where(TaskIndexRealm::class.java)
                .equalTo(TaskIndexRealm.FIELD_TASK_ID, taskId)
                .findAll()

    }
}
