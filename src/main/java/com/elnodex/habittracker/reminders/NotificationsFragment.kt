/*
 * Runs the notifications settings screen: a choice of three app-wide modes (none, one daily
 * reminder, one per task), the snooze duration, and, in per-task mode, a list of tasks whose
 * reminder can be edited. The fragment is the view for NotificationsPresenterImpl, which loads
 * tasks from Realm and applies reminder changes; loaded tasks come back through onTasksLoaded.
 * Choices made on other screens return as sticky EventBus events, and the fragment is registered
 * for them only between onResume and onPause. Every mode helper writes its mode to preferences, so
 * restoring the stored mode on view creation also saves it again.
 */
package com.elnodex.habittracker.reminders

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elnodex.habittracker.BaseActivity
import com.elnodex.habittracker.MainActivity
import com.elnodex.habittracker.R
import com.elnodex.habittracker.add_task.AddTaskActivity
import com.elnodex.habittracker.add_task.PresetItemEventListener
import com.elnodex.habittracker.add_task.PresetListItem
import com.elnodex.habittracker.add_task.models.PresetItem
import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.add_task.models.TaskType
import com.elnodex.habittracker.base.BaseListItem
import com.elnodex.habittracker.reminders.mvp.NotificationsPresenterImpl
import com.elnodex.habittracker.reminders.mvp.NotificationsView
import com.elnodex.habittracker.reminders.snooze.SnoozeDurationPickerFragment
import com.elnodex.habittracker.subscriptions.SubscriptionsActivity
import com.elnodex.habittracker.user_tasks.repository.RealmTaskRepository
import com.elnodex.habittracker.utils.ReminderTimeSetEvent
import com.elnodex.habittracker.utils.SnoozeDurationEvent
import com.elnodex.habittracker.utils.gone
import com.elnodex.habittracker.utils.invisible
import com.elnodex.habittracker.utils.isSubscribed
import com.elnodex.habittracker.utils.isVisible
import com.elnodex.habittracker.utils.readNotificationsMode
import com.elnodex.habittracker.utils.readSnoozeDuration
import com.elnodex.habittracker.utils.saveNotificationsMode
import com.elnodex.habittracker.utils.visible
import com.elnodex.habittracker.utils.visibleOrGone
import eu.davidea.flexibleadapter.FlexibleAdapter
import kotlinx.android.synthetic.main.fragment_notifications.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class NotificationsFragment : Fragment(), PresetItemEventListener, NotificationsView {
    private lateinit var alarmManager: AlarmManager
    /**
     * The presenter is bound in onViewCreated after the list and click listeners are set up, and
     * its tasks are loaded on each onResume.
     */
    private val presenter = NotificationsPresenterImpl(RealmTaskRepository())
    /**
     * Holds one PresetListItem per loaded task, built by toPresetListItems in the order the tasks
     * arrive.
     */
    private val adapter = FlexibleAdapter<BaseListItem<*, *>>(mutableListOf())

    /**
     * Read from the stored subscription in onCreate; while false, choosing a task past the first two
     * or one that is not a positive habit opens the subscriptions screen instead.
     */
    private var isSubscribed = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        alarmManager = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        isSubscribed = context.isSubscribed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This restores the check marks and the task list's visibility from the stored mode, and
        // saves that mode again.
        applyNotificationsMode()
        setupRecyclerView()
        setupClickListeners()
        presenter.bind(this)
    }

    override fun onResume() {
        super.onResume()
        // The toolbar belongs to the activity, so each resume sets the title, icon and drawer
        // toggle; onPause removes the click listener.
        activity?.findViewById<Toolbar>(R.id.toolbar)?.run {
            title = getString(R.string.notifications)
        }
        activity?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationIcon(R.drawable.ic_menu_white_24dp)
        activity?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            (activity as MainActivity).toggleDrawer()
        }

        // The check keeps a second register call from running when the fragment is already
        // registered. Because both subscribers are sticky, an event posted while another screen
        // was in front is delivered once registration happens.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // The label is read from preferences on every resume, not only when a SnoozeDurationEvent
        // arrives.
        snoozeDuration.text = getString(R.string.reminder_snooze_duration_min, context.readSnoozeDuration())
        // Reloading on each resume lets tasks added in AddTaskActivity show up on return.
        presenter.loadTasks()
    }

    override fun onPause() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        activity?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener(null)
        super.onPause()
    }

    private fun setupRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        recyclerView.layoutManager = linearLayoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
    }

    /**
     * Exactly one of the empty state and the mode chooser is shown. The first load inserts the
     * rows at position 0; later loads replace the whole data set.
     */
    override fun onTasksLoaded(tasks: MutableList<Task>) {
        emptyState.visibleOrGone(tasks.isEmpty())
        mainNotificationsContainer.visibleOrGone(tasks.isNotEmpty())
        if (adapter.isEmpty) {
            adapter.addItems(0, tasks.toPresetListItems(eventListener = this))
        } else {
            adapter.updateDataSet(tasks.toPresetListItems(eventListener = this))
        }
    }

    override fun onItemChosen(item: PresetItem, taskIndex: Int) {
        // Taps only act in per-task mode, which is detected by the visible forEachTaskCheck.
        if (forEachTaskCheck.isVisible()) {
            val task = presenter.getTask(taskIndex)

            // Unsubscribed users may edit only tasks at indexes 0 and 1, and only positive habits
            // there. For example, index 2, or a task of any other type at index 0, opens
            // SubscriptionsActivity instead.
            if (!isSubscribed && (taskIndex >= 2 || task.taskType != TaskType.POSITIVE_HABIT)) {
                context?.run {
                    startActivity(Intent(this, SubscriptionsActivity::class.java))
                }
            } else {
                // A null task name is passed as an empty string. taskIndex goes along with the
                // fragment, and onEvent(ReminderTimeSetEvent) uses an event's taskIndex to find
                // the task in the presenter again.
                val reminderTimeFragment = ReminderTimeFragment.newInstance(task.name ?: "", taskIndex, task.notificationMode, task.customTime, task.partOfDay)
                (activity as BaseActivity).changeFragment(reminderTimeFragment)
            }
        }
    }

    /**
     * The task's row is rebuilt with the new mode before the presenter sets the reminder.
     * FlexibleAdapter finds the row to replace by equality with the new item.
     */
    @Subscribe(sticky = true)
    fun onEvent(reminderEvent: ReminderTimeSetEvent) {
        val task = presenter.getTask(reminderEvent.taskIndex)
        adapter.updateItem(PresetListItem(PresetItem(task.name, task.iconId, reminderEvent.notificationMode), eventListener = this))
        presenter.setReminderForTask(context, reminderEvent.taskIndex, reminderEvent.notificationMode, reminderEvent.customTime, reminderEvent.partOfDay)

        // remove sticky event as we've already processed it
        EventBus.getDefault().removeStickyEvent(reminderEvent)
    }

    /**
     * Only the label changes here; the duration shown on later resumes comes from
     * readSnoozeDuration.
     */
    @Subscribe(sticky = true)
    fun onEvent(durationEvent: SnoozeDurationEvent) {
        snoozeDuration.text = getString(R.string.reminder_snooze_duration_min, durationEvent.duration)

        // remove sticky event as we've already processed it
        EventBus.getDefault().removeStickyEvent(durationEvent)
    }

    private fun applyNotificationsMode() {
        when (context.readNotificationsMode()) {
            AllNotificationsMode.NONE -> showNoneMode()
            AllNotificationsMode.SINGLE_DAILY_REMINDER -> showSingleDailyMode()
            else -> showForEachTaskMode()
        }
    }

    private fun setupClickListeners() {
        // Each mode row switches the check marks and saves the mode, then asks the presenter to
        // apply the matching app-wide reminders.
        noneContainer.setOnClickListener {
            showNoneMode()
            presenter.setNoAllReminders(context = context!!)
        }
        singleDayContainer.setOnClickListener {
            showSingleDailyMode()
            presenter.setSingleDailyReminder(context = context!!)
        }
        forEachTaskContainer.setOnClickListener {
            showForEachTaskMode()
            presenter.setForEachTaskReminders(context = context!!)
        }
        addTaskButton.setOnClickListener {
            activity?.let {
                it.startActivity(Intent(it, AddTaskActivity::class.java))
            }
        }
        snoozeDurationContainer.setOnClickListener {
            (activity as BaseActivity).changeFragment(SnoozeDurationPickerFragment())
        }
    }

    /**
     * At any time only one check mark is shown. The task list becomes visible only in per-task
     * mode, and each helper persists its own mode.
     */
    private fun showNoneMode() {
        noneCheck.visible()
        singleDayCheck.gone()
        forEachTaskCheck.gone()
        recyclerView.invisible()

        context.saveNotificationsMode(AllNotificationsMode.NONE)
    }

    private fun showSingleDailyMode() {
        singleDayCheck.visible()
        noneCheck.gone()
        forEachTaskCheck.gone()
        recyclerView.invisible()

        context.saveNotificationsMode(AllNotificationsMode.SINGLE_DAILY_REMINDER)
    }

    private fun showForEachTaskMode() {
        forEachTaskCheck.visible()
        noneCheck.gone()
        singleDayCheck.gone()
        recyclerView.visible()

        context.saveNotificationsMode(AllNotificationsMode.FOR_EACH_TASK)
    }

    /**
     * Each row shows a task's name, icon and per-task reminder mode, and all rows share one
     * listener. map keeps the task order.
     */
    private fun MutableList<Task>.toPresetListItems(eventListener: PresetItemEventListener): MutableList<PresetListItem> {
        return map { PresetListItem(PresetItem(it.name, it.iconId, it.notificationMode), eventListener) }.toMutableList()
    }
}
