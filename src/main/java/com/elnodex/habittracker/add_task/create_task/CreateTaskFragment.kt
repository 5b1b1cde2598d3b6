/*
 * Runs the screen where a user sets up a new task: a name, an icon and, for every type but bad
 * habits, completions per day and the days it runs on. The choices live in fields that are seeded
 * from the arguments in onCreate, overwritten by saved state, and shown in onViewCreated. Icon and
 * day picks come back from other fragments as sticky EventBus events, which are only received
 * between onStart and onStop. The save button builds a Task from the fields, hands it to the
 * presenter and finishes the activity.
 */
package com.elnodex.habittracker.add_task.create_task

import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elnodex.habittracker.BaseActivity
import com.elnodex.habittracker.R
import com.elnodex.habittracker.add_task.create_task.icon_picker.IconPickerFragment
import com.elnodex.habittracker.add_task.create_task.mvp.CreateTaskPresenterImpl
import com.elnodex.habittracker.add_task.create_task.mvp.CreateTaskView
import com.elnodex.habittracker.add_task.models.Day
import com.elnodex.habittracker.add_task.models.Days
import com.elnodex.habittracker.add_task.models.DaysMode
import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.add_task.models.TaskType
import com.elnodex.habittracker.utils.DaysEvent
import com.elnodex.habittracker.utils.IconEvent
import com.elnodex.habittracker.utils.invisible
import com.elnodex.habittracker.utils.safeRegister
import com.elnodex.habittracker.utils.safeUnregister

import kotlinx.android.synthetic.main.fragment_create_task.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.joda.time.DateTime

import java.util.UUID

class CreateTaskFragment : Fragment(), CreateTaskView {

    /*
     * Presenter
     */
    private val presenter = CreateTaskPresenterImpl()

    /*
     * Task
     */
    private var taskName: String = DEFAULT_NAME
    @DrawableRes
    private var iconId: Int = DEFAULT_ICON_ID
    private var taskType: TaskType = TaskType.POSITIVE_HABIT

    private var completions: Int = DEFAULT_COMPLETIONS
    /**
     * Starts with all seven days in EVERY_DAY mode, so a habit runs daily unless the days screen
     * sends back a DaysEvent.
     */
    private var days: Days = Days(listOf(Day.MONDAY, Day.TUESDAY, Day.WEDNESDAY, Day.THURSDAY, Day.FRIDAY, Day.SATURDAY, Day.SUNDAY), null, DaysMode.EVERY_DAY)

    companion object {
        // A null name is stored as is and becomes DEFAULT_NAME in onCreate, while a null iconId
        // falls back to ic_run here rather than DEFAULT_ICON_ID.
        fun newInstance(name: String?, @DrawableRes iconId: Int?, taskType: TaskType): CreateTaskFragment {
            val bundle = Bundle()
            bundle.putString(EXTRA_NAME, name)
            bundle.putInt(EXTRA_ICON_ID, iconId ?: R.drawable.ic_run)
            bundle.putInt(EXTRA_TASK_TYPE, taskType.key)

            val fragment = CreateTaskFragment()
            fragment.arguments = bundle

            return fragment
        }

        const val EXTRA_NAME = "name"
        const val EXTRA_ICON_ID = "icon_id"
        const val EXTRA_TASK_TYPE = "task_type"
        const val EXTRA_COMPLETIONS = "completions"
        const val EXTRA_DAYS = "days"

        const val DEFAULT_NAME = "Task"
        const val DEFAULT_ICON_ID = R.drawable.ic_star
        const val MIN_COMPLETIONS = 1
        const val MAX_COMPLETIONS = 12
        const val DEFAULT_COMPLETIONS = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            taskName = it.get(EXTRA_NAME) as String? ?: DEFAULT_NAME
            // The plain cast relies on newInstance having always put an icon id into the bundle.
            iconId = it.get(EXTRA_ICON_ID) as Int
            taskType = TaskType.from(it.get(EXTRA_TASK_TYPE) as Int)
        }
        // The user's choices, saved before a rotation or a restore
        savedInstanceState?.let {
            // Saved state wins over the arguments for icon, completions and days, but name and
            // type are not saved, so they are read from the arguments again. A missing days
            // parcelable keeps the current value.
            iconId = it.getInt(EXTRA_ICON_ID)
            completions = it.getInt(EXTRA_COMPLETIONS)
            days = it.getParcelable(EXTRA_DAYS) ?: days
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_create_task, container, false)
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        iconImageView.setImageResource(iconId)
        title.text = taskName

        // Only BAD_HABIT hides the inputs, so POSITIVE_HABIT and any other type show completions
        // and days.
        when (taskType) {
            TaskType.BAD_HABIT -> {
                // hide UI for completions and days
                completionsPerDayLabelTextView.invisible()
                completionsPerDayContainer.invisible()
                daysLabelTextView.invisible()
                daysLayout.invisible()
            }
            else -> {
                // set default values
                completionTextView.text = completions.toString()
                // A Days with no mode falls back to the "every day" label.
                daysTextView.setText(days.daysMode?.uiLabel
                        ?: R.string.create_habit_every_day)
            }
        }


        // Binding here pairs with unBind in onDestroyView, so the presenter is tied to the view's
        // lifetime, not the fragment's.
        presenter.bind(this)

        setupClickListeners()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // save users' state of views

        outState.putInt(EXTRA_ICON_ID, iconId)
        outState.putInt(EXTRA_COMPLETIONS, completions)
        outState.putParcelable(EXTRA_DAYS, days)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the title comes back after returning from the icon picker or
        // the days screen.
        activity?.findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.create_habit_screen_title)
    }

    override fun onStart() {
        super.onStart()

        val eventBus = EventBus.getDefault()
        // Registering in onStart delivers any sticky event posted while another fragment was on
        // top as soon as this one comes back.
        eventBus.safeRegister(this)
    }

    override fun onStop() {
        val eventBus = EventBus.getDefault()
        eventBus.safeUnregister(this)
        super.onStop()
    }

    override fun onDestroyView() {
        presenter.unBind()
        super.onDestroyView()
    }

    @Subscribe(sticky = true)
    fun onEvent(event: DaysEvent) {
        // The field is updated even if the view is gone; the safe call then only skips the label.
        days = event.days

        // update UI
        daysTextView?.setText(days.daysMode?.uiLabel
                ?: R.string.create_habit_every_day)

        // Removing the event stops it from being delivered again at the next onStart, where it
        // would overwrite a later choice.
        EventBus.getDefault().removeStickyEvent(event)
    }

    @Subscribe(sticky = true)
    fun onEvent(event: IconEvent) {
        iconId = event.iconId

        // update UI
        iconImageView?.setImageResource(iconId)

        EventBus.getDefault().removeStickyEvent(event)
    }

    override fun onTaskCreated() {
        activity?.finish()
    }

    private fun setupClickListeners() {
        iconImageView.setOnClickListener {
            openIconPicker()
        }

        moreIconButton.setOnClickListener {
            openIconPicker()
        }

        subCompletions.setOnClickListener {
            // Keeps completions within 1 to 12; for example, at 12 the plus button does nothing
            // and at 1 the minus button does nothing.
            if (completions > MIN_COMPLETIONS) {
                completions--
                completionTextView.text = completions.toString()
            }
        }

        addCompletions.setOnClickListener {
            if (completions < MAX_COMPLETIONS) {
                completions++
                completionTextView.text = completions.toString()
            }
        }

        daysLayout.setOnClickListener {
            // open days fragment
            (activity as BaseActivity).changeFragment(TaskDaysFragment.newInstance(days))
        }

        saveButton.setOnClickListener {
            // Each tap makes a new random id. Today's start of day is seeded with 0 completions
            // for a positive habit and with the full count otherwise, so a bad habit with the
            // default of 1 starts at 1.
            presenter.createTask(context, Task(
                    id = UUID.randomUUID().toString(),
                    name = taskName,
                    iconId = iconId,
                    timesPerDay = completions,
                    days = days,
                    completions = mutableMapOf(
                            DateTime.now().withTimeAtStartOfDay() to if (taskType == TaskType.POSITIVE_HABIT) 0 else completions
                    ),
                    taskType = taskType
            ))

            // Finishes straight after handing off the task, without waiting for onTaskCreated,
            // which would also finish the activity.
            activity?.finish()
        }
    }

    /**
     * Passes the current icon to the picker; the picker's choice comes back as an IconEvent.
     */
    private fun openIconPicker() {
        (activity as BaseActivity).changeFragment(IconPickerFragment.newInstance(iconId))
    }
}
