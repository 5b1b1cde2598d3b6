/*
 * Stores and reads TaskIndex records in the default Realm, converting models with
 * ToTaskIndexRealmMapper on the way in and results with ToTaskIndexMapper on the way out. Each
 * write gets the default instance, begins a transaction on it, does its work and commits inside a
 * use block, which closes the instance afterwards. Queries take a RealmSpecification over
 * TaskIndexRealm that builds its results against the open instance.
 */
package com.elnodex.habittracker.reminders.repository

import com.elnodex.habittracker.base.RealmSpecification
import com.elnodex.habittracker.base.Repository
import com.elnodex.habittracker.base.Specification
import com.elnodex.habittracker.reminders.models.TaskIndex
import com.elnodex.habittracker.reminders.models.TaskIndexRealm
import io.realm.Realm
import kotlin.io.use

class RealmTaskIndexRepository : Repository<TaskIndex> {

    private val toRealmMapper = ToTaskIndexRealmMapper()

    private val toModelMapper = ToTaskIndexMapper()

    override fun add(item: TaskIndex) {

        // The transaction is begun before use takes over, so the mapped object is copied and
        // committed on an instance that is already writable.
        Realm.getDefaultInstance()?.apply { beginTransaction() }?.use {

            val taskIndexRealm = toRealmMapper.map(item)

            it.copyToRealm(taskIndexRealm)

            it.commitTransaction()

        }

    }

    override fun add(items: Iterable<TaskIndex>) {
        TODO("not implemented")
    }

    override fun update(item: TaskIndex) {

        Realm.getDefaultInstance()?.apply { beginTransaction() }?.use {

            val taskIndexRealm = toRealmMapper.map(item)

            taskIndexRealm.id = item.id

            // Realm replaces the stored object with the same primary key, or inserts it when none
            // exists.
            it.copyToRealmOrUpdate(taskIndexRealm)

            it.commitTransaction()

        }

    }

    override fun remove(item: TaskIndex) {
        TODO("not implemented")
    }

    override fun remove(items: Iterable<TaskIndex>) {
        // Each item is mapped only to read its id, and every stored row with that id is deleted;
        // an item with no match deletes nothing.
        Realm.getDefaultInstance()?.apply { beginTransaction() }?.use { realm ->

            items.map { toRealmMapper.map(it) }.forEach {

                it.run {

                    realm.where(TaskIndexRealm::class.java)
                            .equalTo("id", id)
                            .findAll().deleteAllFromRealm()

                }

            }

            realm.commitTransaction()

        }
    }

    override fun query(specification: Specification): List<TaskIndex> {

        // The unchecked cast throws ClassCastException for any specification that is not a
        // RealmSpecification.
        specification as RealmSpecification<TaskIndexRealm>

        Realm.getDefaultInstance().use {

            val realmResults = specification.toRealmResults(it)

            // Results are mapped inside use because RealmResults cannot be read once the instance
            // is closed.
            val results = realmResults.map { toModelMapper.map(it) }

             return results

        }

    }

}
