/*
 * Shows the user's habits as a two-column grid and switches how taps and long taps on that grid
 * behave across a normal mode, a delete mode and a share mode. Tasks are requested from the
 * presenter on each resume and on each RefreshTasksEvent, and arrive back through the view
 * callbacks, which rebuild the list items. Each mode change sends a payload to every item so it
 * redraws, hands the adapter a new pair of click and long-click listeners, and enables or disables
 * the other toolbar buttons. A long tap records today's completion and offers an undo snackbar,
 * and the subscription flag read at creation limits how many tasks can be added and marked.
 */
package com.elnodex.habittracker.user_tasks

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.elnodex.habittracker.MainActivity
import com.elnodex.habittracker.R
import com.elnodex.habittracker.add_task.AddTaskActivity
import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.add_task.models.TaskType
import com.elnodex.habittracker.base.BaseListItem
import com.elnodex.habittracker.subscriptions.SubscriptionsActivity
import com.elnodex.habittracker.user_tasks.mvp.TasksPresenterImpl
import com.elnodex.habittracker.user_tasks.mvp.TasksView
import com.elnodex.habittracker.utils.RefreshTasksEvent
import com.elnodex.habittracker.utils.gone
import com.elnodex.habittracker.utils.isLongTapTipShown
import com.elnodex.habittracker.utils.isSubscribed
import com.elnodex.habittracker.utils.safeRegister
import com.elnodex.habittracker.utils.safeUnregister
import com.elnodex.habittracker.utils.saveLongTapTipShown
import com.elnodex.habittracker.utils.visible
import com.elnodex.habittracker.utils.visibleOrGone
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager
import kotlinx.android.synthetic.main.fragment_tasks.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.joda.time.DateTime

/**
 * Acts as the presenter's view: the presenter is bound once the views exist and unbound in
 * onDestroyView, and it answers through onTasksLoaded, onTaskCompletionsChanged and
 * onChartDataReady.
 */
class TasksFragment : Fragment(), TasksView {

    companion object {
        /**
         * Fade-in and fade-out time of the long-tap tip, in milliseconds.
         */
        const val LONG_TAP_TIP_ANIM_DURATION = 600L
        /**
         * Milliseconds the tip stays on screen before it hides itself, unless tapped sooner.
         */
        const val LONG_TAP_TIP_DURATION = 4000L
        const val GRID_SPAN_COUNT = 2
        const val SHARE_TYPE = "text/plain"
        /**
         * Task limits: a free user can hold 2 tasks and a subscriber 6, checked both by the add
         * button's click handler and by updateAddButtonVisibility.
         */
        const val MAX_TASK_COUNT_FREE = 2
        const val MAX_TASK_COUNT_PRO = 6
    }

    /**
     * Read once in onCreate, so a subscription bought while this fragment lives is not seen until
     * it is created again.
     */
    private var premiumUser = false

    private var shareButton: MenuItem? = null
    private var changeModeButton: MenuItem? = null
    private var deleteButton: MenuItem? = null

    /**
     * Fragment-wide preview mode pushed to all items from the toolbar; a single tap changes only
     * one item's own mode.
     */
    private var viewMode = TaskPreviewMode.DEFAULT
    private var deleteMode = false
    private var shareMode = false

    /**
     * Start of the current day, taken anew at each use, so a screen kept past midnight uses the
     * new day. It is used as the key into task.completions for reading, incrementing and undoing.
     */
    private val today: DateTime get() = DateTime.now().withTimeAtStartOfDay()

    private val adapter: FlexibleAdapter<BaseListItem<*, *>> = FlexibleAdapter(mutableListOf())

    private val presenter = TasksPresenterImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        premiumUser = isSubscribed(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_tasks, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setupAddTaskButton()
        adapter.addListener(object : FlexibleAdapter.OnUpdateListener {
            // Fires when the item count changes, hiding the grid and the share, mode and delete
            // buttons when the list is empty and showing the empty state instead.
            override fun onUpdateEmptyView(newCount: Int) {
                emptyState.visibleOrGone(newCount <= 0)
                recyclerView.visibleOrGone(newCount > 0)
                shareButton?.isVisible = newCount > 0
                changeModeButton?.isVisible = newCount > 0
                deleteButton?.isVisible = newCount > 0
            }
        })
        adapter.addListener(createTapListener())
        adapter.addListener(createLongTapListener())
        presenter.bind(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_toolbar, menu)
        shareButton = menu?.findItem(R.id.share)
        // The menu may be built before or after the first load, so visibility is set from the
        // current adapter contents here as well as in the update listener.
        shareButton?.isVisible = !adapter.isEmpty
        changeModeButton = menu?.findItem(R.id.change_view_mode)
        changeModeButton?.isVisible = !adapter.isEmpty
        deleteButton = menu?.findItem(R.id.delete)
        deleteButton?.isVisible = !adapter.isEmpty
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onResume() {
        super.onResume()
        activity?.findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.navigation_menu_habits)
        activity?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            (activity as MainActivity).toggleDrawer()
        }
        EventBus.getDefault().safeRegister(this)
        // Loading on every resume picks up tasks added or changed on other screens.
        presenter.loadTasks(premiumUser)
    }

    override fun onPause() {
        super.onPause()
        // Events are only received while the fragment is resumed; events posted while it is paused
        // are not delivered here.
        EventBus.getDefault().safeUnregister(this)
    }

    /**
     * Leaving the screen clears the selection, returns to view mode 0 and drops delete mode with
     * its listeners and disabled buttons, so coming back starts in the normal state.
     */
    override fun onStop() {
        adapter.clearSelection()
        adapter.currentItems.forEach {
            adapter.notifyItemChanged(
                    adapter.getGlobalPositionOf(it),
                    ActiveTaskPayload(toDefaultState = true))
        }
        changeModeButton?.icon = ContextCompat.getDrawable(context!!, R.drawable.selector_calendar_button)
        viewMode = TaskPreviewMode.DEFAULT
        deleteButton?.icon = ContextCompat.getDrawable(context!!, R.drawable.selector_delete_button)
        if (deleteMode) {
            adapter.addListener(createTapListener())
            adapter.addListener(createLongTapListener())
            shareButton?.isEnabled = true
            changeModeButton?.isEnabled = true
        }
        deleteMode = false
        super.onStop()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.change_view_mode -> {
                // Each press moves DEFAULT to CALENDAR to CHARTS and then back to DEFAULT through
                // resetViewMode, setting a new icon at each step.
                viewMode = when (viewMode) {
                    TaskPreviewMode.DEFAULT -> {
                        item.icon = ContextCompat.getDrawable(context!!, R.drawable.selector_headline_button)
                        TaskPreviewMode.CALENDAR
                    }
                    TaskPreviewMode.CALENDAR -> {
                        item.icon = ContextCompat.getDrawable(context!!, R.drawable.selector_circle_button)
                        TaskPreviewMode.CHARTS
                    }
                    else -> {
                        resetViewMode()
                    }
                }
                adapter.currentItems.forEach {
                    adapter.updateItem(it, ActiveTaskPayload(setSpecificMode = viewMode))
                }
            }
            R.id.delete -> {
                // The flag flips first, so enterDeleteMode and deleteSelectedTasks both read the
                // new value: true shows checkboxes, false hides them.
                deleteMode = !deleteMode
                when (deleteMode) {
                    true -> {
                        item.icon = ContextCompat.getDrawable(context!!, R.drawable.selector_check_icon)
                        enterDeleteMode()
                    }
                    else -> {
                        item.icon = ContextCompat.getDrawable(context!!, R.drawable.selector_delete_button)
                        deleteSelectedTasks()
                    }
                }
                return true
            }
            R.id.share -> {
                // The flag flips before toggleShareMode, which reads it to decide whether to enter
                // or leave share mode.
                shareMode = !shareMode
                toggleShareMode()
                return true
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onTasksLoaded(tasks: List<Task>) {
        updateAddButtonVisibility(tasks.size)
        // The first load inserts the items directly; later loads go through updateDataSet so the
        // adapter can work out changes against the current items.
        if (adapter.isEmpty) {
            adapter.addItems(0, tasks.toTaskItems())
        } else {
            adapter.updateDataSet(tasks.toTaskItems())
        }
        // The tip is shown at most once: the flag is saved right away, so a later load does not
        // show it again even if it is never seen to the end. Its text comes from the first task's
        // type.
        if (tasks.isNotEmpty() && !isLongTapTipShown(context)) {
            requireView().findViewById<TextView>(R.id.tipTextView).text = getString(tasks.first().taskType.tipMessage)
            longTapTipContainer
                    .animate()
                    .alpha(1F)
                    .setDuration(LONG_TAP_TIP_ANIM_DURATION)
                    .withStartAction {
                        longTapTipContainer.visible()
                    }
            longTapTipContainer.setOnClickListener {
                hideLongTapTip()
            }
            Handler().postDelayed({
                // The delayed hide may run after the fragment has left its activity, so it only
                // touches the views while the fragment is still added.
                if (isAdded) {
                    hideLongTapTip()
                }
            }, LONG_TAP_TIP_DURATION)
            saveLongTapTipShown(context)
        }
    }

    override fun onTaskCompletionsChanged(task: Task, isIncrement: Boolean) {
        val payload = ActiveTaskPayload(completions = true, isIncrement = isIncrement)
        // A fresh item is built around the updated task and passed to updateItem, so the matching
        // row redraws with the completion payload; positive habits and all other types get
        // different item classes.
        adapter.updateItem(if (task.taskType == TaskType.POSITIVE_HABIT) {
            PositiveHabitTaskItem(task, premiumUser)
        } else {
            BadHabitTaskItem(task, premiumUser)
        }, payload)
        // Only increments offer undo; the undo itself comes back here as a decrement and does not
        // open another snackbar.
        if (isIncrement) {
            showUndoSnackbar(task)
        }
    }

    @Subscribe
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: RefreshTasksEvent) {
        presenter.loadTasks(premiumUser)
    }

    private fun hideLongTapTip() {
        // Safe calls because the synthetic view reference can be null once the fragment's view is
        // gone when the animation is started.
        longTapTipContainer
                ?.animate()
                ?.alpha(0F)
                ?.setDuration(LONG_TAP_TIP_ANIM_DURATION)
                ?.withEndAction {
                    longTapTipContainer?.gone()
                }
    }

    private fun toggleShareMode() {
        adapter.currentItems.forEach {
            // In share mode a tap shares that task and long taps do nothing; delete and view-mode
            // buttons are disabled until share mode ends.
            adapter.updateItem(it, ActiveTaskPayload(shareIcons = shareMode))
        }
        adapter.addListener(if (shareMode) createShareClickListener() else createTapListener())
        adapter.addListener(if (shareMode) createNoOpLongClickListener() else createLongTapListener())
        deleteButton?.isEnabled = !shareMode
        changeModeButton?.isEnabled = !shareMode
    }

    private fun enterDeleteMode() {
        adapter.currentItems.forEach {
            // deleteMode is true here, so every item shows its checkbox; taps then toggle
            // selection, long taps do nothing, and share and view-mode buttons are disabled.
            adapter.updateItem(it, ActiveTaskPayload(checkBoxes = deleteMode))
        }
        adapter.addListener(createSelectionClickListener())
        adapter.addListener(createNoOpLongClickListener())
        shareButton?.isEnabled = false
        changeModeButton?.isEnabled = false
    }

    private fun deleteSelectedTasks() {
        adapter.currentItems.forEach {
            // deleteMode is already false, so this hides the checkboxes.
            adapter.updateItem(it, ActiveTaskPayload(checkBoxes = deleteMode))
        }
        val tasks = mutableListOf<Task>()
        // The selected models are collected before the items are removed, while the selected
        // positions still point at them.
        adapter.selectedPositions.forEach {
            tasks.add(adapter.getItem(it)?.model as Task)
        }
        adapter.addListener(createTapListener())
        adapter.addListener(createLongTapListener())
        presenter.deleteItems(context, tasks)
        adapter.removeAllSelectedItems()
        adapter.notifyDataSetChanged()
        // The add button is rechecked against the count left: a free user going from 2 tasks to 1
        // gets the button back.
        updateAddButtonVisibility(adapter.itemCount)
        shareButton?.isEnabled = true
        shareButton?.isVisible = !adapter.isEmpty
        changeModeButton?.isEnabled = true
        changeModeButton?.isVisible = !adapter.isEmpty
    }

    override fun onChartDataReady(tasks: List<Task>) {
        // Each task is wrapped by type and its row is updated with the charts payload after a 200
        // ms delay.
        Handler().postDelayed({
            tasks.forEach {
                adapter.updateItem(if (it.taskType == TaskType.POSITIVE_HABIT) {
                    PositiveHabitTaskItem(it, premiumUser)
                } else {
                    BadHabitTaskItem(it, premiumUser)
                }, ActiveTaskPayload(charts = true))
            }
        }, 200)
    }

    private fun showUndoSnackbar(task: Task) {
        // The snackbar's own text is empty and hidden; a custom layout is put in front of it at
        // index 0 and the default padding is removed so that layout fills the bar.
        val snackBar = Snackbar.make(requireView().findViewById<CoordinatorLayout>(R.id.coordinatorLayout), "", Snackbar.LENGTH_LONG)
        val snackLayout = snackBar.view as Snackbar.SnackbarLayout
        val snackBarText = snackLayout.findViewById<TextView>(R.id.snackbar_text)
        snackBarText.visibility = View.INVISIBLE
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.view_snack_bar, null)
        if (task.taskType == TaskType.BAD_HABIT) {
            view.findViewById<TextView>(R.id.snackText).text = getString(R.string.habits_marked_as_failed)
        }
        val undoButton = view.findViewById<TextView>(R.id.undoButton)
        undoButton.setOnClickListener {
            // Undo removes one of today's completions; the button is made unclickable at once so a
            // second tap before the dismiss cannot take away another.
            presenter.decrementCompletion(task, today)
            undoButton.isClickable = false
            snackBar.dismiss()
        }
        snackLayout.addView(view, 0)
        snackLayout.setPadding(0, 0, 0, 0)
        snackBar.show()
    }

    private fun setupRecyclerView() {
        recyclerView.layoutManager = SmoothScrollGridLayoutManager(context, GRID_SPAN_COUNT)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
    }

    private fun setupAddTaskButton() {
        requireView().findViewById<FloatingActionButton>(R.id.addTaskButton).setOnClickListener {
            // With 6 or more tasks nothing happens. Below that, a free user with 2 or more is sent
            // to the subscription screen instead: e.g. free with 2 tasks opens subscriptions,
            // subscriber with 5 opens the add screen.
            if (adapter.itemCount < MAX_TASK_COUNT_PRO) {
                if (!premiumUser && adapter.itemCount >= MAX_TASK_COUNT_FREE) {
                    context?.run {
                        startActivity(Intent(this, SubscriptionsActivity::class.java))
                    }
                } else {
                    context?.run {
                        startActivity(Intent(this, AddTaskActivity::class.java))
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Pairs with bind in onViewCreated, so the presenter is released together with the
        // fragment's view.
        presenter.unBind()
        super.onDestroyView()
    }

    /**
     * support-fragment 28 has no requireView, so the fragment gives its own.
     */
    private fun requireView(): View = view!!

    private fun List<Task>.toTaskItems(): List<BaseTaskItem> {
        val taskItems = mutableListOf<BaseTaskItem>()
        this.forEach {
            // POSITIVE_HABIT tasks become positive items and every other type becomes a bad-habit
            // item, with the subscription flag passed to each.
            taskItems.add(if (it.taskType == TaskType.POSITIVE_HABIT) {
                PositiveHabitTaskItem(it, premiumUser)
            } else {
                BadHabitTaskItem(it, premiumUser)
            })
        }
        return taskItems
    }

    private fun createLongTapListener(): FlexibleAdapter.OnItemLongClickListener {
        return object : FlexibleAdapter.OnItemLongClickListener {
            override fun onItemLongClick(position: Int) {
                // Without a subscription only the first two tasks can be marked
                if (!premiumUser && position > 1) return
                val taskItem = adapter.getItem(position) as BaseTaskItem
                val task = taskItem.model
                // Days the task's mode does not need are rejected with a toast; this uses the
                // current moment, not the start of the day.
                val isNeededDay = !task.modeImplementation.isNotNeededDay(task, DateTime.now())
                if (!isNeededDay) {
                    Toast.makeText(context, R.string.habits_no_needed_day, Toast.LENGTH_SHORT).show()
                } else {
                    val currentCount = task.completions[today] ?: 0
                    // Only a task whose own mode is DEFAULT can be marked. A bad habit is
                    // incremented only when today's count is already above 0; a positive habit
                    // only while below timesPerDay, a null treated as 0, so it is never
                    // incremented. E.g. timesPerDay 3 with 2 done increments; with 3 done nothing
                    // happens.
                    if (task.mode == TaskPreviewMode.DEFAULT) {
                        if ((task.taskType == TaskType.BAD_HABIT && currentCount > 0)
                                || (task.taskType == TaskType.POSITIVE_HABIT && currentCount < (task.timesPerDay
                                        ?: 0))) {
                            presenter.incrementCompletion(task, today, currentCount)
                        }
                    }
                }
            }
        }
    }

    private fun createSelectionClickListener(): FlexibleAdapter.OnItemClickListener {
        return object : FlexibleAdapter.OnItemClickListener {
            override fun onItemClick(position: Int): Boolean {
                adapter.toggleSelection(position)
                // The row redraws its checkbox from the selection state after the toggle.
                adapter.notifyItemChanged(position, ActiveTaskPayload(isChecked = adapter.isSelected(position)))
                return true
            }
        }
    }

    private fun createShareClickListener(): FlexibleAdapter.OnItemClickListener {
        return object : FlexibleAdapter.OnItemClickListener {
            override fun onItemClick(position: Int): Boolean {
                // Share mode ends before the chooser opens: icons are hidden, normal listeners are
                // restored and the other buttons are enabled again.
                adapter.currentItems.forEach {
                    adapter.updateItem(it, ActiveTaskPayload(shareIcons = false))
                }
                shareMode = false
                adapter.addListener(createTapListener())
                adapter.addListener(createLongTapListener())
                deleteButton?.isEnabled = !shareMode
                changeModeButton?.isEnabled = !shareMode
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = SHARE_TYPE
                val task = adapter.getItem(position)?.model as Task
                // The message is filled with the task name, its best streak from chart data (may
                // be null), the app name and the package name.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_progress_message,
                        task.name, task.chartData?.bestStreak, getString(R.string.app_name), context?.packageName))
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_progress_title)))
                return true
            }
        }
    }

    private fun createNoOpLongClickListener(): FlexibleAdapter.OnItemLongClickListener =
            FlexibleAdapter.OnItemLongClickListener { }

    private fun createTapListener(): FlexibleAdapter.OnItemClickListener {
        return object : FlexibleAdapter.OnItemClickListener {
            override fun onItemClick(position: Int): Boolean {
                adapter.getItem(position)?.also {
                    // A plain tap cycles this habit's view: main, calendar, charts.
                    adapter.updateItem(it, ActiveTaskPayload(switchMode = true))
                }
                return true
            }
        }
    }

    private fun updateAddButtonVisibility(size: Int) {
        if (premiumUser) {
            // Hidden once the tier's limit is reached, e.g. a subscriber at 6 or a free user at 2;
            // otherwise shown again only if it is not showing now.
            if (size >= MAX_TASK_COUNT_PRO) {
                requireView().findViewById<FloatingActionButton>(R.id.addTaskButton).gone()
            } else {
                if (!requireView().findViewById<FloatingActionButton>(R.id.addTaskButton).isShown) {
                    requireView().findViewById<FloatingActionButton>(R.id.addTaskButton).visible()
                }
            }
        } else {
            if (size >= MAX_TASK_COUNT_FREE) {
                requireView().findViewById<FloatingActionButton>(R.id.addTaskButton).gone()
            } else {
                if (!requireView().findViewById<FloatingActionButton>(R.id.addTaskButton).isShown) {
                    requireView().findViewById<FloatingActionButton>(R.id.addTaskButton).visible()
                }
            }
        }
    }

    /**
     * Puts back the calendar icon and returns DEFAULT, which onOptionsItemSelected assigns as the
     * next view mode.
     */
    private fun resetViewMode(): Int {
        changeModeButton?.icon = ContextCompat.getDrawable(context!!, R.drawable.selector_calendar_button)
        return TaskPreviewMode.DEFAULT
    }
}
