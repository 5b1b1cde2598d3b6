/*
 * Supplies the presets for forming a positive habit by filling the base screen's presetItems with
 * sixteen entries, each pairing a localized name with an icon drawable. It keeps the base
 * taskType, so choosing one never goes through the subscription check.
 */
package com.elnodex.habittracker.add_task

import android.os.Bundle
import com.elnodex.habittracker.R
import com.elnodex.habittracker.add_task.models.PresetItem

class AddTaskFragment : BaseAddTaskFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs in onCreate, before the base onViewCreated reads presetItems, and the order
        // here is the order of the rows. Every entry uses a different drawable, which keeps the
        // row ids distinct because PresetListItem builds its id from the icon id.
        presetItems = listOf(
                PresetItem(getString(R.string.preset_walk_or_run), R.drawable.ic_run),
                PresetItem(getString(R.string.preset_cycle), R.drawable.ic_bicycle),
                PresetItem(getString(R.string.preset_drink_water), R.drawable.ic_drink_water),
                PresetItem(getString(R.string.preset_work_out), R.drawable.ic_workout),
                PresetItem(getString(R.string.preset_record_weight), R.drawable.ic_write_weight),
                PresetItem(getString(R.string.preset_take_pill), R.drawable.ic_take_pill),
                PresetItem(getString(R.string.preset_study), R.drawable.ic_study),
                PresetItem(getString(R.string.preset_eat_health_food), R.drawable.ic_health_food_2),
                PresetItem(getString(R.string.preset_read), R.drawable.ic_read),
                PresetItem(getString(R.string.preset_do_homework), R.drawable.ic_pencil),
                PresetItem(getString(R.string.preset_walk_the_dog), R.drawable.ic_walk_with_dog),
                PresetItem(getString(R.string.preset_record_blood_pressure), R.drawable.ic_blood_pressure),
                PresetItem(getString(R.string.preset_record_heart_rate), R.drawable.ic_heartbeat),
                PresetItem(getString(R.string.preset_make_youtube_video), R.drawable.ic_videocam_white_24dp),
                PresetItem(getString(R.string.preset_take_a_photo), R.drawable.ic_add_a_photo_white_24dp),
                PresetItem(getString(R.string.preset_practice_guitar), R.drawable.ic_guitar)
        )
    }
}
