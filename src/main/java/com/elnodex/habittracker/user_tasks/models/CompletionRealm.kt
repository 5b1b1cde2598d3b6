/*
 * Realm record pairing a date with a count.
 */
package com.elnodex.habittracker.user_tasks.models

import io.realm.RealmObject
import java.util.Date

open class CompletionRealm : RealmObject() {
    var date: Date? = null

    var count: Int? = 0
}
