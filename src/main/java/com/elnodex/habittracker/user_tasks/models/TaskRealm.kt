/*
 * Realm record of a task keyed by id. It holds name, icon, timing and type codes, a DaysRealm
 * schedule, completion records and notification settings. FIELD_DATE names the date field for
 * queries.
 */
package com.elnodex.habittracker.user_tasks.models

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class TaskRealm : RealmObject() {
    @PrimaryKey
    var id: String? = null

    var date: Date? = null

    var name: String? = null

    var iconCode: Int? = null

    var timesPerDay: Int? = null

    var days: DaysRealm? = null

    var taskType: Int? = null

    var partOfDay: Int? = null

    var completions: RealmList<CompletionRealm>? = null

    var notificationMode: Int? = null

    var customTime: Date? = null

    companion object {
        const val FIELD_DATE = "date"
    }

}
