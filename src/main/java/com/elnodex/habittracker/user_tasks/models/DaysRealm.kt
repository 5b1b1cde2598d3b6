/*
 * Realm record holding a daysMode code, day strings and a start date.
 */
package com.elnodex.habittracker.user_tasks.models

import io.realm.RealmList
import io.realm.RealmObject
import java.util.Date

open class DaysRealm : RealmObject() {
    var daysMode: Int? = null

    var days: RealmList<StringRealm>? = null

    var startDayFor2DaysMode: Date? = null
}
