/*
 * Supplies the four tutorial slides to the pager in a fixed order: task, streaks, modes, long tap.
 * The count comes from this list, so the activity's last-page check follows it.
 */
package com.elnodex.habittracker.tutorial

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class TutorialAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager) {

    private val fragments: List<Fragment> = listOf(
        TaskSlideFragment(),
        StreaksSlideFragment(),
        ModesSlideFragment(),
        LongTapSlideFragment()
    )

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

}
