/*
 * Selects every stored TaskIndexRealm row ordered by its task index ascending, so rows with
 * indexes 2, 0 and 1 come back as 0, 1, 2.
 */
package com.elnodex.habittracker.reminders.repository

import com.elnodex.habittracker.base.RealmSpecification
import com.elnodex.habittracker.reminders.models.TaskIndexRealm
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

class TaskIndexSpecification : RealmSpecification<TaskIndexRealm> {

    override fun toRealmResults(realm: Realm): RealmResults<TaskIndexRealm> {

        return realm.where(TaskIndexRealm::class.java)
                .sort(TaskIndexRealm.FIELD_TASK_INDEX, Sort.ASCENDING)
                .findAll()

    }
}
