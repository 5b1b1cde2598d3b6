/*
 * Lets the user choose how a task repeats: either on specific weekdays or every two days, together
 * with a set of active weekdays. A Days value passed in the arguments bundle is read in onCreate.
 * Once the views exist, it decides which of the two mutually exclusive check marks shows and which
 * day views start active. Taps switch the check marks and toggle days, but never turn off the last
 * active day. On back press, the active days are collected in Monday-to-Sunday order and passed to
 * the presenter according to the visible check, and onDaysReady posts the result as a sticky
 * DaysEvent on the default EventBus.
 */
package com.elnodex.habittracker.add_task.create_task

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elnodex.habittracker.R
import com.elnodex.habittracker.add_task.create_task.mvp.TaskDaysPresenterImpl
import com.elnodex.habittracker.add_task.create_task.mvp.TaskDaysView
import com.elnodex.habittracker.add_task.models.Day
import com.elnodex.habittracker.add_task.models.Days
import com.elnodex.habittracker.add_task.models.DaysMode
import com.elnodex.habittracker.add_task.views.DayView
import com.elnodex.habittracker.utils.DaysEvent
import com.elnodex.habittracker.utils.gone
import com.elnodex.habittracker.utils.isGone
import com.elnodex.habittracker.utils.isVisible
import com.elnodex.habittracker.utils.visible
import kotlinx.android.synthetic.main.fragment_task_days.*
import org.greenrobot.eventbus.EventBus

class TaskDaysFragment : Fragment(), TaskDaysView {

    /**
     * Stays null when no days were passed, and then the views keep their layout defaults.
     */
    private var selectedDays: Days? = null
    private val presenter = TaskDaysPresenterImpl()
    /**
     * Filled only in onViewCreated, because the synthetic view references resolve after inflation;
     * hasOtherActiveDay scans this list.
     */
    private var dayViews = listOf<DayView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast accepts null, so a key holding a null Parcelable also leaves selectedDays null.
        if (arguments != null && arguments?.containsKey(EXTRA_DAYS) == true) {
            selectedDays = arguments?.get(EXTRA_DAYS) as Days?
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_task_days, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order stays Monday to Sunday.
        dayViews = listOf(
            monday, tuesday, wednesday, thursday, friday, saturday, sunday
        )

        setupClickListeners()

        // EVERY_DAY shares the specific-days check mark, a null mode leaves both checks as the
        // layout set them, and a null days list deactivates every day view.
        selectedDays?.let {
            when (it.daysMode) {
                DaysMode.EVERY_DAY, DaysMode.SPECIFIC_DAYS -> {
                    specificDaysCheck.visible()
                    everyTwoDaysCheck.gone()
                }
                DaysMode.EVERY_2_DAYS -> {
                    specificDaysCheck.gone()
                    everyTwoDaysCheck.visible()
                }
                null -> Unit
            }
            monday.isActive = it.days?.contains(Day.MONDAY) ?: false
            tuesday.isActive = it.days?.contains(Day.TUESDAY) ?: false
            wednesday.isActive = it.days?.contains(Day.WEDNESDAY) ?: false
            thursday.isActive = it.days?.contains(Day.THURSDAY) ?: false
            friday.isActive = it.days?.contains(Day.FRIDAY) ?: false
            saturday.isActive = it.days?.contains(Day.SATURDAY) ?: false
            sunday.isActive = it.days?.contains(Day.SUNDAY) ?: false
        }

        // Bound only after the views reflect selectedDays; paired with unBind in onDestroyView.
        presenter.bind(this)
    }

    override fun onResume() {
        super.onResume()
        // The toolbar belongs to the host activity; if the activity or toolbar is absent, the
        // title is skipped. Setting it in onResume restores the title whenever this screen
        // returns.
        activity?.findViewById<Toolbar>(R.id.toolbar)
            ?.run {
                title = getString(R.string.task_days_screen_title)
            }
    }

    override fun onDestroyView() {
        presenter.unBind()
        super.onDestroyView()
    }

    override fun onDaysReady(days: Days) {
        // A sticky post keeps the latest DaysEvent, so a subscriber that registers later still
        // receives it.
        EventBus.getDefault().postSticky(DaysEvent(days))
    }

    /**
     * Not a Fragment callback, so the back handling outside must call it. Example: Monday and
     * Friday active with the every-two-days check visible gives onEveryTwoDaysChosen([MONDAY,
     * FRIDAY]).
     */
    fun onBackPressed() {
        val activeDays = mutableListOf<Day>()
        if (monday.isActive) {
            activeDays.add(Day.MONDAY)
        }
        if (tuesday.isActive) {
            activeDays.add(Day.TUESDAY)
        }
        if (wednesday.isActive) {
            activeDays.add(Day.WEDNESDAY)
        }
        if (thursday.isActive) {
            activeDays.add(Day.THURSDAY)
        }
        if (friday.isActive) {
            activeDays.add(Day.FRIDAY)
        }
        if (saturday.isActive) {
            activeDays.add(Day.SATURDAY)
        }
        if (sunday.isActive) {
            activeDays.add(Day.SUNDAY)
        }

        // If neither check mark is visible, nothing is sent to the presenter.
        if (specificDaysCheck.isVisible()) {
            presenter.onDaysChosen(activeDays)
        } else {
            if (everyTwoDaysCheck.isVisible()) {
                presenter.onEveryTwoDaysChosen(activeDays)
            }
        }
    }

    private fun setupClickListeners() {
        // Tapping the field whose check is already visible does nothing, which keeps exactly one
        // check shown once either has been chosen.
        specificDaysField.setOnClickListener {
            if (specificDaysCheck.isGone()) {
                specificDaysCheck.visible()
                everyTwoDaysCheck.gone()
            }
        }
        everyTwoDaysField.setOnClickListener {
            if (everyTwoDaysCheck.isGone()) {
                everyTwoDaysCheck.visible()
                specificDaysCheck.gone()
            }
        }

        // Each day only toggles while another day is active. With only Wednesday active, tapping
        // Wednesday does nothing, while tapping Monday turns it on. If no day is active, no tap
        // can turn one on.
        monday.run {
            setOnClickListener {
                if (hasOtherActiveDay(monday)) {
                    monday.toggle()
                }
            }
        }
        tuesday.run {
            setOnClickListener {
                if (hasOtherActiveDay(tuesday)) {
                    tuesday.toggle()
                }
            }
        }
        wednesday.run {
            setOnClickListener {
                if (hasOtherActiveDay(wednesday)) {
                    wednesday.toggle()
                }
            }
        }
        thursday.run {
            setOnClickListener {
                if (hasOtherActiveDay(thursday)) {
                    thursday.toggle()
                }
            }
        }
        friday.run {
            setOnClickListener {
                if (hasOtherActiveDay(friday)) {
                    friday.toggle()
                }
            }
        }
        saturday.run {
            setOnClickListener {
                if (hasOtherActiveDay(saturday)) {
                    saturday.toggle()
                }
            }
        }
        sunday.run {
            setOnClickListener {
                if (hasOtherActiveDay(sunday)) {
                    sunday.toggle()
                }
            }
        }
    }

    // A day may only be toggled while some other day stays active
    private fun hasOtherActiveDay(currView: View) =
        dayViews.filter { it != currView && it.isActive }.isNotEmpty()

    companion object {

        // Shared key between newInstance and onCreate.
        const val EXTRA_DAYS = "days"

        // A null days argument is still stored under the key, and onCreate then reads it back as
        // null.
        fun newInstance(days: Days?): TaskDaysFragment {
            val args = Bundle().apply {
                putParcelable(EXTRA_DAYS, days)
            }
            return TaskDaysFragment().apply {
                arguments = args
            }
        }
    }
}
