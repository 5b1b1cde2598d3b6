/*
 * Bad-habit variant of the preset screen. Overriding taskType to BAD_HABIT sends every choice made
 * here through the subscription check in openCreateTask. It supplies three bad-habit presets and
 * shows badHabitsDescription in the shared layout.
 */
package com.elnodex.habittracker.add_task

import android.os.Bundle
import android.view.View
import com.elnodex.habittracker.R
import com.elnodex.habittracker.add_task.models.PresetItem
import com.elnodex.habittracker.add_task.models.TaskType
import com.elnodex.habittracker.utils.visible
import kotlinx.android.synthetic.main.fragment_add_task.*

class BreakHabitFragment : BaseAddTaskFragment() {

    override val taskType: TaskType
        get() = TaskType.BAD_HABIT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presetItems = listOf(
                PresetItem(getString(R.string.preset_bad_dont_smoke), R.drawable.ic_cigarette_with_smoke),
                PresetItem(getString(R.string.preset_bad_dont_swear), R.drawable.ic_do_not_swear),
                PresetItem(getString(R.string.preset_bad_dont_bite_nails), R.drawable.ic_finger_with_nail)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs after the base setup, so the list and the title listeners are already wired.
        badHabitsDescription.visible()
    }
}
