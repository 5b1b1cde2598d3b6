/*
 * Selects every stored TaskRealm, sorted by its date field from earliest to latest, for
 * RealmTaskRepository.query to map into tasks.
 */
package com.elnodex.habittracker.user_tasks.repository

import com.elnodex.habittracker.base.RealmSpecification
import com.elnodex.habittracker.user_tasks.models.TaskRealm
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

class TaskSpecification: RealmSpecification<TaskRealm> {
    override fun toRealmResults(realm: Realm): RealmResults<TaskRealm> {
        return realm.where(TaskRealm::class.java)
            .sort(TaskRealm.FIELD_DATE, Sort.ASCENDING)
            .findAll()
    }
}
