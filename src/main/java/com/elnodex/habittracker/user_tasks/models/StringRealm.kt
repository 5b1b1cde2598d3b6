/*
 * Wraps a single string so it can sit in a RealmList.
 */
package com.elnodex.habittracker.user_tasks.models

import io.realm.RealmObject

open class StringRealm : RealmObject() {
    var string: String? = null
}
