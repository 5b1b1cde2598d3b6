package com.elnodex.habittracker.utils

import com.elnodex.habittracker.R

/**
 * Resource ids change between builds, so the database keeps these fixed codes instead. A code, once
 * given, must never change or be reused.
 */
object IconMap {

    private val iconsByCode = mapOf(
            1 to R.drawable.ic_star, 2 to R.drawable.ic_run, 3 to R.drawable.ic_bicycle,
            4 to R.drawable.ic_workout, 5 to R.drawable.ic_drink_water, 6 to R.drawable.ic_health_food_2,
            7 to R.drawable.ic_teeth_cleaning, 8 to R.drawable.ic_walk_with_dog, 9 to R.drawable.ic_read,
            10 to R.drawable.ic_wake_up, 11 to R.drawable.ic_selfdevelopment, 12 to R.drawable.ic_family,
            13 to R.drawable.ic_study, 14 to R.drawable.ic_take_pill, 15 to R.drawable.ic_cleaning,
            16 to R.drawable.ic_ckooking, 17 to R.drawable.ic_computer, 18 to R.drawable.ic_trumpet,
            19 to R.drawable.ic_fruits, 20 to R.drawable.ic_eat, 21 to R.drawable.ic_creativity,
            22 to R.drawable.ic_guitar, 23 to R.drawable.ic_sign, 24 to R.drawable.ic_sleep,
            25 to R.drawable.ic_tasks, 26 to R.drawable.ic_teamwork, 27 to R.drawable.ic_with_children,
            28 to R.drawable.ic_write_weight, 29 to R.drawable.ic_videocam_white_24dp,
            30 to R.drawable.ic_add_a_photo_white_24dp, 31 to R.drawable.ic_pencil,
            32 to R.drawable.ic_blood_pressure, 33 to R.drawable.ic_heartbeat, 34 to R.drawable.ic_burn,
            35 to R.drawable.ic_forbidden, 36 to R.drawable.ic_cigarette_with_smoke,
            37 to R.drawable.ic_do_not_swear, 38 to R.drawable.ic_finger_with_nail, 39 to R.drawable.ic_contact
    )

    /**
     * An icon that is null or not in the map gives null.
     */
    fun getIconCode(iconId: Int?): Int? = iconsByCode.entries.firstOrNull { it.value == iconId }?.key

    fun getIconByCode(code: Int?): Int? = iconsByCode[code]
}
