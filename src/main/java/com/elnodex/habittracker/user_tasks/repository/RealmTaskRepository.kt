/*
 * Stores and reads Task objects in the default Realm database, converting each Task to a TaskRealm
 * with ToTaskRealmMapper before writing and back with ToTaskMapper after reading. Each write opens
 * the default Realm instance, begins a transaction, works inside use so the instance is closed
 * afterwards, and commits. Reads are driven by a Specification that must be a RealmSpecification
 * of TaskRealm.
 */
package com.elnodex.habittracker.user_tasks.repository

import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.base.RealmSpecification
import com.elnodex.habittracker.base.Repository
import com.elnodex.habittracker.base.Specification
import com.elnodex.habittracker.user_tasks.models.TaskRealm
import io.realm.Realm

class RealmTaskRepository: Repository<Task> {

    private val taskRealmMapper = ToTaskRealmMapper()
    private val taskMapper = ToTaskMapper()

    override fun add(item: Task) {
        val realm = Realm.getDefaultInstance()
        realm?.beginTransaction()
        realm?.use {
            it.copyToRealm(taskRealmMapper.map(item))
            it.commitTransaction()
        }
    }

    override fun add(items: Iterable<Task>) {
        TODO("not implemented")
    }

    override fun update(item: Task) {
        val realm = Realm.getDefaultInstance()
        realm?.beginTransaction()
        realm?.use {
            val taskToUpdate = taskRealmMapper.map(item).apply { id = item.id }
            // copyToRealmOrUpdate writes the mapped object, replacing a stored object that has the
            // same primary key.
            it.copyToRealmOrUpdate(taskToUpdate)
            it.commitTransaction()
        }
    }

    override fun remove(item: Task) {
        TODO("not implemented")
    }

    override fun remove(items: Iterable<Task>) {
        val realm = Realm.getDefaultInstance()
        realm?.beginTransaction()
        realm?.use { realm2 ->
            val realmTasks = items.map(taskRealmMapper::map)
            // Deletion goes through a query on id because the mapped TaskRealm copies are new
            // unmanaged objects, not the stored ones; an id with no match deletes nothing.
            realmTasks.forEach { realmTask ->
                realm2.where(TaskRealm::class.java)
                    .equalTo("id", realmTask.id)
                    .findAll()
                    .deleteAllFromRealm()
            }
            realm2.commitTransaction()
        }
    }

    override fun query(specification: Specification): List<Task> {
        // The cast is a smart cast for the rest of the method; a specification that is not a
        // RealmSpecification throws ClassCastException here.
        specification as RealmSpecification<TaskRealm>
        val defaultRealm = Realm.getDefaultInstance()
        var listTasks = listOf<Task>()
        // Results are mapped inside use because RealmResults are live views that cannot be read
        // once the Realm is closed; the mapped list is copied out through listTasks.
        defaultRealm.use { realm ->
            listTasks = specification.toRealmResults(realm).map { taskRealm ->
                taskMapper.map(taskRealm)
            }
        }
        return listTasks
    }
}
