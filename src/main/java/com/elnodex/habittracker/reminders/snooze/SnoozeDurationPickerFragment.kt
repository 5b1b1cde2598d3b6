/*
 * Lets the user pick a snooze length of 15, 30, 45 or 60 on a wheel. The stored value is read in
 * onCreate, preselected in onViewCreated and tracked as the wheel moves. Nothing is written until
 * the user leaves through the Back key or the toolbar arrow, when saveAndClose stores the value,
 * posts it as a sticky SnoozeDurationEvent and hands off to the activity's back handling. onResume
 * sets up the host activity's toolbar each time the screen is shown.
 */
package com.elnodex.habittracker.reminders.snooze

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.aigestudio.wheelpicker.WheelPicker
import com.elnodex.habittracker.R
import com.elnodex.habittracker.utils.SnoozeDurationEvent
import com.elnodex.habittracker.utils.readSnoozeDuration
import com.elnodex.habittracker.utils.saveSnoozeDuration
import kotlinx.android.synthetic.main.fragment_snooze_duration_picker.*
import org.greenrobot.eventbus.EventBus

class SnoozeDurationPickerFragment: Fragment(), WheelPicker.OnItemSelectedListener {

    /**
     * Wheel positions match this list one to one, so onItemSelected indexes it directly and
     * onViewCreated finds the preselection with indexOf.
     */
    private val durationOptions = listOf(SNOOZE_DURATION_15, SNOOZE_DURATION_30, SNOOZE_DURATION_45, SNOOZE_DURATION_60)

    /**
     * Used only until onCreate replaces it with the stored duration.
     */
    private var selectedDuration = SNOOZE_DURATION_15

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        selectedDuration = context.readSnoozeDuration()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_snooze_duration_picker, container, false)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // The root view must hold focus to receive key events. Back saves and closes on its
        // key-down, and only Back is reported as consumed.
        this.view?.isFocusableInTouchMode = true
        this.view?.requestFocus()
        this.view?.setOnKeyListener { _, keyCode, event ->

            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) saveAndClose()

            // The Back key-up is consumed too, so a single press triggers saveAndClose only once,
            // on key-down.
            return@setOnKeyListener keyCode == KeyEvent.KEYCODE_BACK

        }

        picker?.setOnItemSelectedListener(this)

        picker.data = durationOptions

        picker.setSelectedItemPosition(durationOptions.indexOf(selectedDuration))

    }

    override fun onResume() {

        super.onResume()

        activity?.findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.reminders_snooze_duration)

        activity?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)

        // The navigation arrow saves exactly like the Back key, so both ways out keep the current
        // choice.
        activity?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener{ saveAndClose() }

    }

    override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {

        // The position maps straight to a duration, e.g. position 2 gives 45.
        selectedDuration = durationOptions[position]

        picker?.setSelectedItemPosition(position)

    }

    private fun saveAndClose() {

        // The choice is saved before the event is posted and the screen left, so anything reading
        // the stored value afterwards sees it.
        context.saveSnoozeDuration(selectedDuration)

        // Sticky posting keeps the latest event, so a subscriber that registers later still
        // receives the new duration.
        EventBus.getDefault().postSticky(SnoozeDurationEvent(selectedDuration))

        activity?.onBackPressed()

    }

    override fun onDestroyView() {

        super.onDestroyView()

    }


    /**
     * SnoozeReceiver passes readSnoozeDuration's value to plusMinutes, so these read as minutes.
     */
    companion object {

        const val SNOOZE_DURATION_60 = 60
        const val SNOOZE_DURATION_45 = 45
        const val SNOOZE_DURATION_30 = 30
        const val SNOOZE_DURATION_15 = 15

    }

}
