/*
 * Rebind payload for task items; habit items stop after the base bind when completions is true or
 * setSpecificMode is non-null.
 */
package com.elnodex.habittracker.user_tasks

data class ActiveTaskPayload(
        val completions: Boolean = false,
        val checkBoxes: Boolean? = null,
        val isChecked: Boolean? = null,
        val switchMode: Boolean? = null,
        val setSpecificMode: Int? = null,
        val toDefaultState: Boolean = false,
        val charts: Boolean? = null,
        val shareIcons: Boolean? = null,
        val isIncrement: Boolean = true
)
