/*
 * Binds each date cell of a calendar to a per-day status. For each date it shrinks the day-number
 * text, clears it, and sets the cell background from the statuses drawable map, keyed by the code
 * stored in dayStatus at index dayOfMonth - 1. Days past the end of dayStatus keep their existing
 * background.
 */
package com.elnodex.habittracker.user_tasks.calendar

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.elnodex.habittracker.R
import com.elnodex.habittracker.user_tasks.models.DayStatus.Companion.COMPLETED
import com.elnodex.habittracker.user_tasks.models.DayStatus.Companion.FUTURE
import com.elnodex.habittracker.user_tasks.models.DayStatus.Companion.MISSED
import com.elnodex.habittracker.user_tasks.models.DayStatus.Companion.NOT_NEEDED
import com.elnodex.habittracker.user_tasks.models.DayStatus.Companion.TODAY
import com.sch.calendar.adapter.VagueAdapter
import com.sch.calendar.entity.Date
import org.joda.time.DateTime

class TaskCalendarAdapter(
    val context: Context,
    private val dayStatus: List<Int>
) : VagueAdapter<DateTime>(R.layout.def_date_layout) {

    /**
     * Maps DayStatus codes to cell drawables; a code that is not in the map, or a null map, falls
     * back to the not-needed drawable.
     */
    var statuses: Map<Int, Drawable?>? = mapOf(
        COMPLETED to ContextCompat.getDrawable(context, R.drawable.view_cell_completed),
        NOT_NEEDED to ContextCompat.getDrawable(context, R.drawable.view_cell_not_needed),
        MISSED to ContextCompat.getDrawable(context, R.drawable.ic_missed),
        TODAY to ContextCompat.getDrawable(context, R.drawable.view_cell_today),
        FUTURE to ContextCompat.getDrawable(context, R.drawable.view_cell_future)
    )

    override fun onBindDate(itemView: View?, year: Int, month: Int, dayOfMonth: Int) {
        super.onBindDate(itemView, year, month, dayOfMonth)
        collapseDayText(itemView)
        val dayTV = itemView?.findViewById<TextView>(R.id.tv_day_of_month)
        dayTV?.text = ""
        // The incoming month is zero-based, so month 0 becomes Joda month 1.
        val thisDay = DateTime().withDate(year, month + 1, dayOfMonth).withTimeAtStartOfDay()
        // For example, with 30 entries, day 31 gives index 30, which is skipped.
        if (thisDay.dayOfMonth - 1 < dayStatus.size) {
            dayTV?.background = statuses?.get(dayStatus[thisDay.dayOfMonth- 1]) ?:
                    ContextCompat.getDrawable(context, R.drawable.view_cell_not_needed)
        }
    }

    /**
     * Empty overrides, so no today or not-today flag is applied here.
     */
    override fun flagNotToday(dayView: View?, date: Date?) {}
    override fun flagToday(todayView: View?) {}

    /**
     * Shrinks the number to 1 by 1 pixels at 1sp.
     */
    private fun collapseDayText(view: View?) {
        val dayTV = view?.findViewById<TextView>(R.id.tv_day_of_month)
        dayTV?.width = 1
        dayTV?.height = 1
        dayTV?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 1F)
    }
}
