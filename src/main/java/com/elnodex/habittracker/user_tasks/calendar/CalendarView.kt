/*
 * Draws a month grid for the month that contains today's date. refresh() clears every view below
 * the title and, once an adapter is set, rebuilds rows of seven equally weighted cells. Cells
 * before day 1 and after the last day are blank. Each setter that changes what is drawn calls
 * refresh() again. The click listener is instead read when a cell is tapped. The adapter inflates
 * and binds the cells for real days and flags which one is today.
 */
package com.elnodex.habittracker.user_tasks.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.sch.calendar.adapter.VagueAdapter
import com.sch.calendar.entity.Date
import com.sch.calendar.listener.OnDateClickedListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Month grid of the current month under a title. Each day is a cell inflated from the adapter's
 * date layout, seven to a row, with weeks starting on Sunday. Months are 0-based throughout, as in
 * java.util.Calendar.
 */
class CalendarView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val titleView = TextView(context)
    private var titleFormat = SimpleDateFormat("MMMM yyyy", Locale.getDefault())
    private var adapter: VagueAdapter<*>? = null
    private var dateClickedListener: OnDateClickedListener? = null

    init {
        orientation = VERTICAL
        titleView.gravity = Gravity.CENTER
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        refresh()
    }

    fun setTitleFormat(pattern: String, locale: Locale) {
        titleFormat = SimpleDateFormat(pattern, locale)
        refresh()
    }

    fun setVagueAdapter(adapter: VagueAdapter<*>) {
        this.adapter = adapter
        refresh()
    }

    fun setOnDateClickedListener(listener: OnDateClickedListener?) {
        // Cells read this field when tapped, so a new listener needs no rebuild.
        dateClickedListener = listener
    }

    private fun refresh() {
        val today = Calendar.getInstance()
        titleView.text = titleFormat.format(today.time)
        // Index 0 is the title. With only the title present the count is 0, so this call removes
        // nothing.
        removeViews(1, childCount - 1)
        // With no adapter set, only the title is shown.
        val adapter = adapter ?: return

        val year = today.get(Calendar.YEAR)
        val month = today.get(Calendar.MONTH)
        val first = Calendar.getInstance().apply { clear(); set(year, month, 1) }
        // SUNDAY is 1, so a month whose first day is a Wednesday (4) gets 3 blank cells, and one
        // starting on Sunday gets none.
        val leadingBlanks = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
        val days = first.getActualMaximum(Calendar.DAY_OF_MONTH)

        var row: LinearLayout? = null
        // Rounds up to whole weeks. With 3 blanks and 31 days, (3 + 31 + 6) / 7 * 7 = 35 cells,
        // which is five rows.
        val cellCount = (leadingBlanks + days + 6) / 7 * 7
        for (index in 0 until cellCount) {
            if (index % 7 == 0) {
                row = LinearLayout(context)
                addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            }
            // With 3 blanks, index 3 is day 1. Lower indexes give day 0 or less and stay blank, as
            // do days past the month's end.
            val day = index - leadingBlanks + 1
            val cell = if (day in 1..days) {
                // Only the day of the month is compared, since year and month come from today's
                // date.
                dayCell(adapter, row!!, year, month, day, day == today.get(Calendar.DAY_OF_MONTH))
            } else {
                View(context)
            }
            // A width of zero with weight 1 gives each of the seven cells an equal share of the
            // row.
            row?.addView(cell, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    private fun dayCell(
            adapter: VagueAdapter<*>,
            row: LinearLayout,
            year: Int,
            month: Int,
            day: Int,
            isToday: Boolean
    ): View {
        val cell = LayoutInflater.from(context).inflate(adapter.dateLayoutRes, row, false)
        adapter.onBindDate(cell, year, month, day)
        if (isToday) adapter.flagToday(cell) else adapter.flagNotToday(cell, Date(year, month, day))
        // The field is read at each tap, so while it is null a tap does nothing.
        cell.setOnClickListener { dateClickedListener?.onDateClicked(it, year, month, day) }
        return cell
    }
}
