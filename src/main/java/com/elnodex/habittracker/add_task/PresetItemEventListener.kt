/*
 * Callback through which a tapped preset row reports its item and position.
 */
package com.elnodex.habittracker.add_task

import com.elnodex.habittracker.add_task.models.PresetItem

interface PresetItemEventListener {

    fun onItemChosen(item: PresetItem, taskIndex: Int)
}
