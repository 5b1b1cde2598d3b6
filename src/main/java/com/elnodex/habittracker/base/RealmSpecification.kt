/*
 * Specification that runs itself against a Realm, returning RealmResults of T.
 */
package com.elnodex.habittracker.base

import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmResults

interface RealmSpecification<T : RealmModel> : Specification {

    fun toRealmResults(realm: Realm): RealmResults<T>
}
