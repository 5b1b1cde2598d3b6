/*
 * Tutorial slide that shows a sample statistics card. After inflation it fills the streak labels,
 * percentage labels and progress bars with fixed example numbers from the companion object.
 */
package com.elnodex.habittracker.tutorial

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elnodex.habittracker.R

import kotlinx.android.synthetic.main.fragment_modes_slide.*

class ModesSlideFragment : Fragment() {

    // These are sample values only. Each percent constant feeds both a label and its progress bar,
    // so the text and the bar stay in step: the month label is formatted with 70 and its bar is
    // also set to 70.
    companion object {
        const val STREAKS_PERCENT_EXAMPLE = 50
        const val DAYS_PERCENT_EXAMPLE = 50
        const val MONTH_PERCENT_EXAMPLE = 70
        const val LAST_STREAK_EXAMPLE = 3
        const val BEST_STREAK_EXAMPLE = 6
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_modes_slide, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe calls let each fill-in step be skipped without error if the view or the context
        // is null.
        lastStreak?.text = context?.getString(R.string.last_streak, LAST_STREAK_EXAMPLE)
        bestStreak?.text = context?.getString(R.string.best_streak, BEST_STREAK_EXAMPLE)
        streaksProgress?.progress = STREAKS_PERCENT_EXAMPLE

        daysPercent?.text = context?.getString(R.string.percent_value, DAYS_PERCENT_EXAMPLE)
        daysProgress?.progress = DAYS_PERCENT_EXAMPLE

        monthPercent?.text = context?.getString(R.string.percent_value, MONTH_PERCENT_EXAMPLE)
        monthProgress?.progress = MONTH_PERCENT_EXAMPLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
