/*
 * Shows a screen where the user picks one of three reminder modes for a task and, for the custom
 * mode, an hour, minute and AM/PM on three wheel pickers. newInstance packs the task name, index,
 * mode, optional time and part of day into the arguments bundle, and onCreate reads them back.
 * onViewCreated fills the wheels, shows the stored mode and positions the wheels. Tapping a mode
 * container swaps the check marks and records notificationMode. Back, from the key or the toolbar
 * arrow, ends in saveAndClose, which reads the wheels only in custom mode and posts a sticky
 * ReminderTimeSetEvent before leaving.
 */
package com.elnodex.habittracker.reminders

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.aigestudio.wheelpicker.WheelPicker
import com.elnodex.habittracker.R
import com.elnodex.habittracker.utils.ReminderTimeSetEvent
import com.elnodex.habittracker.utils.gone
import com.elnodex.habittracker.utils.visible

import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime

class ReminderTimeFragment : Fragment(), WheelPicker.OnItemSelectedListener {

    private var taskName: String? = null
    private var taskIndex: Int = 0
    private var customTime: DateTime? = null
    private var partOfDay: PartOfDay? = null

    /**
     * hourItems holds "1" to "12" and minuteItems "0" to "59", so a wheel position maps to hour =
     * position + 1 and minute = position.
     */
    private val hourItems: MutableList<String> = mutableListOf()
    private val minuteItems: MutableList<String> = mutableListOf()
    private val partOfDayItems = listOf(PartOfDay.AM.partName, PartOfDay.PM.partName)

    private var notificationMode: NotificationMode = NotificationMode.AUTOMATIC_TIME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fill hour and minute list
        for (i in 1..MAX_HOURS) {
            hourItems.add(i.toString())
        }
        for (i in 0..MAX_MINUTES) {
            minuteItems.add(i.toString())
        }

        // newInstance always stores task_index and reminder_time, which is what the non-null Int
        // casts on the next lines rely on.
        taskName = arguments?.get("task_name") as String?
        taskIndex = arguments?.get("task_index") as Int
        notificationMode = NotificationMode.fromKey(arguments?.get("reminder_time") as Int)

        // custom_time was stored with putSerializable and reads back as null when no time was
        // given.
        customTime = arguments?.get("custom_time") as DateTime?
        if (arguments?.containsKey("part_of_day") == true)
            // The key is only written when a non-null part of day was passed, so otherwise
            // partOfDay stays null.
            partOfDay = PartOfDay.fromKey(arguments?.get("part_of_day") as Int?)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reminder_time, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Handle back button clicks
        this.view?.isFocusableInTouchMode = true
        // The root view must hold focus for the key listener below to receive the back key.
        this.view?.requestFocus()
        this.view?.setOnKeyListener { _, keyCode, event ->
            // Back saves and closes on its key-down; only KEYCODE_BACK is reported as consumed,
            // other key events pass on.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) saveAndClose()
            keyCode == KeyEvent.KEYCODE_BACK
        }

        val taskView = view.findViewById<TextView>(R.id.taskName)
        taskView.text = taskName

        // Order matters: the wheels need their data before updateWheelPositions sets their
        // selected positions.
        setupWheels()
        updateWheelPositions()
        setupContainerClicks()
    }

    override fun onResume() {
        super.onResume()
        // The toolbar belongs to the hosting activity, so its title and back arrow are set again
        // every time this screen resumes.
        activity?.findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.reminder_time)
        activity?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        activity?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            saveAndClose()
        }
    }

    /**
     * Each wheel gets its picked position written back, so saveAndClose reads the user's latest
     * choice.
     */
    override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
        when (picker?.id) {
            R.id.hourWheel -> view?.findViewById<WheelPicker>(R.id.hourWheel)
                    ?.selectedItemPosition = position
            R.id.minuteWheel -> view?.findViewById<WheelPicker>(R.id.minuteWheel)
                    ?.selectedItemPosition = position
            R.id.partOfDayWheel -> view?.findViewById<WheelPicker>(R.id.partOfDayWheel)
                    ?.selectedItemPosition = position
        }
    }

    private fun updateWheelPositions() {
        // Applying the mode first also shows or hides the time container to match it.
        when (notificationMode) {
            NotificationMode.NO_REMINDER -> selectNoReminder()
            NotificationMode.AUTOMATIC_TIME -> selectAutomaticTime()
            NotificationMode.CUSTOM_TIME -> selectCustomTime()
        }

        // Example: a custom time at 9:15 gives hour position 8 ("9") and minute position 15; with
        // no custom time the hour wheel starts at 12 / 2 = 6 ("7") and the minute wheel at 60 / 2
        // = 30.
        view!!.findViewById<WheelPicker>(R.id.hourWheel)
                .selectedItemPosition = customTime?.hourOfDay?.minus(1) ?: hourItems.size / 2
        view!!.findViewById<WheelPicker>(R.id.minuteWheel)
                .selectedItemPosition = customTime?.minuteOfHour ?: minuteItems.size / 2
        // AM maps to position 0 and PM to 1, the order of partOfDayItems.
        view!!.findViewById<WheelPicker>(R.id.partOfDayWheel)
                .selectedItemPosition = partOfDayItems.indexOf(partOfDay?.partName)
    }

    private fun setupWheels() {
        view?.findViewById<WheelPicker>(R.id.hourWheel)?.setOnItemSelectedListener(this)
        view?.findViewById<WheelPicker>(R.id.minuteWheel)?.setOnItemSelectedListener(this)
        view?.findViewById<WheelPicker>(R.id.partOfDayWheel)?.setOnItemSelectedListener(this)

        view!!.findViewById<WheelPicker>(R.id.hourWheel).data = hourItems
        view!!.findViewById<WheelPicker>(R.id.minuteWheel).data = minuteItems
        view!!.findViewById<WheelPicker>(R.id.partOfDayWheel).data = partOfDayItems
    }

    private fun setupContainerClicks() {
        view!!.findViewById<FrameLayout>(R.id.noReminderContainer)
                .setOnClickListener {
                    selectNoReminder()
                }
        view!!.findViewById<FrameLayout>(R.id.automaticTimeContainer)
                .setOnClickListener {
                    selectAutomaticTime()
                }
        view!!.findViewById<FrameLayout>(R.id.customTimeContainer)
                .setOnClickListener {
                    selectCustomTime()
                }
    }

    /**
     * Each select method shows one check mark and hides the other two, so only one mode appears
     * chosen; only the custom mode shows chooseTimeContainer.
     */
    private fun selectNoReminder() {
        view!!.findViewById<ImageView>(R.id.noReminderCheck).visible()
        view!!.findViewById<ImageView>(R.id.automaticTimeCheck).gone()
        view!!.findViewById<ImageView>(R.id.customTimeCheck).gone()
        view!!.findViewById<FrameLayout>(R.id.chooseTimeContainer).gone()
        notificationMode = NotificationMode.NO_REMINDER
    }

    private fun selectAutomaticTime() {
        view!!.findViewById<ImageView>(R.id.automaticTimeCheck).visible()
        view!!.findViewById<ImageView>(R.id.noReminderCheck).gone()
        view!!.findViewById<ImageView>(R.id.customTimeCheck).gone()
        view!!.findViewById<FrameLayout>(R.id.chooseTimeContainer).gone()
        notificationMode = NotificationMode.AUTOMATIC_TIME
    }

    private fun selectCustomTime() {
        view!!.findViewById<ImageView>(R.id.customTimeCheck).visible()
        view!!.findViewById<FrameLayout>(R.id.chooseTimeContainer).visible()
        view!!.findViewById<ImageView>(R.id.noReminderCheck).gone()
        view!!.findViewById<ImageView>(R.id.automaticTimeCheck).gone()
        view!!.findViewById<FrameLayout>(R.id.chooseTimeContainer).visible()
        notificationMode = NotificationMode.CUSTOM_TIME
    }

    private fun saveAndClose() {
        if (notificationMode == NotificationMode.CUSTOM_TIME) {
            // DateTime() starts from the current date and time and only the hour and minute are
            // replaced; e.g. hour position 8 and minute position 15 give 09:15 today.
            customTime = DateTime()
                    .withHourOfDay(view!!.findViewById<WheelPicker>(R.id.hourWheel)
                            .selectedItemPosition + 1)
                    .withMinuteOfHour(view!!.findViewById<WheelPicker>(R.id.minuteWheel)
                            .selectedItemPosition)

            // The enum constant is picked by wheel position, so it lines up with partOfDayItems
            // only while PartOfDay declares AM before PM.
            partOfDay = PartOfDay.values()[
                    view!!.findViewById<WheelPicker>(R.id.partOfDayWheel)
                    .selectedItemPosition]
        }
        // In the other two modes customTime and partOfDay go out as they came in. Posting sticky
        // lets a subscriber that registers after this screen closes still receive the event.
        EventBus.getDefault().postSticky(
                ReminderTimeSetEvent(notificationMode, taskIndex, customTime, partOfDay))
        activity?.onBackPressed()
    }

    companion object {

        /**
         * Hours run on a 12-hour clock, paired with the AM/PM wheel.
         */
        const val MAX_HOURS = 12
        const val MAX_MINUTES = 59

        fun newInstance(
                taskName: String,
                taskIndex: Int,
                notificationMode: NotificationMode?,
                customTime: DateTime? = null,
                partOfDay: PartOfDay? = null
        ): ReminderTimeFragment {
            val args = Bundle()
            args.putString("task_name", taskName)
            args.putInt("task_index", taskIndex)
            // A null mode falls back to AUTOMATIC_TIME, the same default as the notificationMode
            // field.
            args.putInt("reminder_time", notificationMode?.key
                    ?: NotificationMode.AUTOMATIC_TIME.key)
            args.putSerializable("custom_time", customTime)
            if (partOfDay != null)
                args.putInt("part_of_day", partOfDay.key)

            val fragment = ReminderTimeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
