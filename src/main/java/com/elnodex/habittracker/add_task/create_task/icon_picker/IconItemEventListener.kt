/*
 * Callback through which an icon list item reports the id of the tapped icon.
 */
package com.elnodex.habittracker.add_task.create_task.icon_picker

interface IconItemEventListener {
    fun onIconChosen(iconId: Int)
}
