/*
 * Binds a Task model to one row of the item_active_task layout inside a FlexibleAdapter list, and
 * leaves the enabled and disabled looks to subclasses through toEnabledState and toDisabledState.
 * bindViewHolder reads the first ActiveTaskPayload, applies the single change it carries and
 * returns, or else does a full rebind. The model's mode field records which of the main, calendar
 * or chart panels is shown. The cycleMode, applyMode and reset paths keep that field and the panel
 * visibility in step. Selection lives in the adapter, and the delete checkbox only mirrors it and
 * toggles it.
 */
package com.elnodex.habittracker.user_tasks

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elnodex.habittracker.R
import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.add_task.models.TaskType
import com.elnodex.habittracker.base.BaseListItem
import com.elnodex.habittracker.subscriptions.SubscriptionsActivity
import com.elnodex.habittracker.user_tasks.calendar.CalendarView
import com.elnodex.habittracker.user_tasks.calendar.TaskCalendarAdapter
import com.elnodex.habittracker.utils.gone
import com.elnodex.habittracker.utils.invisible
import com.elnodex.habittracker.utils.isVisible
import com.elnodex.habittracker.utils.visible
import com.elnodex.habittracker.utils.visibleOrGone
import com.sch.calendar.listener.OnDateClickedListener
import com.white.progressview.CircleProgressView
import com.white.progressview.HorizontalProgressView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import java.util.Locale
import org.joda.time.DateTime

/**
 * isPremiumUser defaults to true, and it only decides which payload kinds a row may apply.
 */
abstract class BaseTaskItem(
    task: Task,
    val isPremiumUser: Boolean = true
) : BaseListItem<BaseTaskItem.ViewHolder, Task>(task.id, task) {

    override fun createViewHolder(view: View?, adapter: FlexibleAdapter<out IFlexible<*>>?): ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<out IFlexible<*>>?,
        holder: ViewHolder?,
        position: Int,
        payloads: MutableList<Any?>?
    ) {
        // The icon is set on every bind, payload or not, and falls back to ic_star when the model
        // has no iconId.
        holder?.iconImageView?.setImageResource(model.iconId ?: R.drawable.ic_star)

        if (payloads != null && payloads.isNotEmpty()) {
            // Only the first payload is read, and it must be an ActiveTaskPayload or the cast
            // throws.
            val payload = payloads[0] as ActiveTaskPayload

            val checkBoxes = payload.checkBoxes
            if (checkBoxes != null) {
                holder?.deleteCheckBox?.visibleOrGone(checkBoxes)
                return
            }

            val isChecked = payload.isChecked
            if (isChecked != null) {
                // The isChecked value itself is ignored; the checkbox is re-synced from the
                // adapter's selection.
                bindDeleteCheckBox(adapter, holder, position)
                return
            }

            val charts = payload.charts
            if (charts != null) {
                bindCharts(holder)
                return
            }

            // non-premium users get payload updates only for the first two items, never for bad habits
            val canUpdatePayload = isPremiumUser || (holder?.adapterPosition ?: 0) + 1 <= 2 && model.taskType != TaskType.BAD_HABIT
            // A blocked payload returns without falling through to the full rebind, so the row
            // keeps its current look.
            if (!canUpdatePayload) {
                return
            }

            val completions = payload.completions
            if (completions) {
                onCompletionsUpdated(holder, payload.isIncrement)
                return
            }

            val switchMode = payload.switchMode
            if (switchMode != null) {
                // Only the presence of switchMode matters; its value is unused and the mode always
                // advances one step.
                cycleMode(holder)
                return
            }

            val setSpecificMode = payload.setSpecificMode
            if (setSpecificMode != null) {
                applyMode(holder, setSpecificMode)
                return
            }

            val shareIcons = payload.shareIcons
            if (shareIcons != null) {
                holder?.shareIcon?.visibleOrGone(shareIcons)
                return
            }

            val toDefaultState = payload.toDefaultState
            if (toDefaultState) {
                resetToDefaultState(holder)
                return
            }
        }

        //if can not update from payload
        resetToDefaultState(holder)
        // Reached with no payloads or with a payload whose fields are all unset, after
        // resetToDefaultState has already forced DEFAULT mode and cleared the checkbox.
        holder?.nameTextView?.text = model.name
        holder?.deleteCheckBox?.gone()
        bindDeleteCheckBox(adapter, holder, position)
        updateProgress(holder)
        // Date taps on the calendar go through the holder's own click handling, so they act like a
        // tap on the row.
        holder?.calendar?.setOnDateClickedListener(object : OnDateClickedListener {
            override fun onDateClicked(view: View?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                holder.onClick(holder.calendarView)
            }
        })
    }

    /**
     * Subclasses may override this to react to completion changes, and isIncrement tells them the
     * direction of the change.
     */
    protected open fun onCompletionsUpdated(holder: ViewHolder?, isIncrement: Boolean) {
        updateProgress(holder)
    }

    /**
     * In the disabled look, a tap opens SubscriptionsActivity unless the delete checkbox is
     * showing (selection mode), in which case the tap goes to the adapter's item click listener as
     * usual.
     */
    protected fun toDisabledState(
        holder: ViewHolder?,
        adapter: FlexibleAdapter<out IFlexible<*>>?
    ) {
        holder?.contentView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (holder.deleteCheckBox?.isVisible() == true) {
                    adapter?.mItemClickListener?.onItemClick(holder.adapterPosition)
                } else {
                    val context = holder.contentView.context
                    context.startActivity(Intent(context, SubscriptionsActivity::class.java))
                }
            }
        })

        holder?.nameTextView?.setTextColor(
            ContextCompat.getColor(
                holder.contentView.context,
                R.color.disabledTextColor
            )
        )
        holder?.progressBar?.gone()
        holder?.iconImageView?.setImageResource(R.drawable.ic_cross_rounded)

        holder?.failedTaskBackground?.visible()
    }

    /**
     * Undoes toDisabledState: plain item clicks, the progress ring, the model icon and no failed
     * background.
     */
    protected fun toEnabledState(
        holder: ViewHolder?,
        adapter: FlexibleAdapter<out IFlexible<*>>?
    ) {
        holder?.contentView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                adapter?.mItemClickListener?.onItemClick(holder.adapterPosition)
            }
        })


        // On a day the task's mode says is not needed, the row is overlaid and its name greyed,
        // though it stays clickable.
        if (model.modeImplementation.isNotNeededDay(model, DateTime.now())) {
            holder?.notNeededDayOverlay?.visible()
            holder?.nameTextView?.setTextColor(
                ContextCompat.getColor(
                    holder.contentView.context,
                    R.color.disabledTextColor
                )
            )
        } else {
            holder?.notNeededDayOverlay?.gone()
            holder?.nameTextView?.setTextColor(
                ContextCompat.getColor(
                    holder.contentView.context,
                    R.color.selector_primary_text
                )
            )
        }

        holder?.progressBar?.visible()
        holder?.iconImageView?.setImageResource(model.iconId ?: R.drawable.ic_star)

        holder?.failedTaskBackground?.gone()
    }

    private fun bindDeleteCheckBox(
        adapter: FlexibleAdapter<out IFlexible<*>>?,
        holder: ViewHolder?,
        position: Int
    ) {
        // The listener is detached before isChecked is set so that this programmatic change
        // doesn't call toggleSelection and flip the adapter's selection back.
        holder?.deleteCheckBox?.setOnCheckedChangeListener(null)
        holder?.deleteCheckBox?.isChecked = adapter?.isSelected(position) == true
        holder?.deleteCheckBox?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                // position is captured at bind time, so the toggle targets the position the row
                // had when last bound.
                adapter?.toggleSelection(position)
            }
        })
    }

    /**
     * Shows the main panel, stores DEFAULT in the model, and unchecks and hides the delete
     * checkbox without touching adapter selection.
     */
    private fun resetToDefaultState(holder: ViewHolder?) {
        holder?.chartView?.gone()
        holder?.calendarView?.gone()
        holder?.mainView?.visible()
        model.mode = TaskPreviewMode.DEFAULT
        holder?.deleteCheckBox?.setOnCheckedChangeListener(null)
        holder?.deleteCheckBox?.isChecked = false
        holder?.deleteCheckBox?.gone()
    }

    /**
     * Today's completions are looked up by a start-of-day DateTime, so keys must equal that value
     * exactly. With timesPerDay 3 and 2 completions the ring shows 100 * 2 / 3 = 66, using integer
     * division. A null timesPerDay counts as 1, and no entry for today shows 100.
     */
    private fun updateProgress(holder: ViewHolder?) {
        val dates = model.completions.keys
        val today = DateTime.now().withTimeAtStartOfDay()
        holder?.progressBar?.progress = if (dates.contains(today)) {
            val todayCompletions = model.completions[today]
            100 * (todayCompletions ?: 0) / (model.timesPerDay ?: 1)
        } else {
            100
        }
    }

    /**
     * Steps DEFAULT → CALENDAR → CHARTS → DEFAULT, and any unknown mode falls back to DEFAULT.
     */
    private fun cycleMode(holder: ViewHolder?) {
        model.mode = when (model.mode) {
            TaskPreviewMode.DEFAULT -> showCalendarView(holder)
            TaskPreviewMode.CALENDAR -> showChartView(holder)
            TaskPreviewMode.CHARTS -> showMainView(holder)
            else -> showMainView(holder)
        }
    }

    /**
     * Unlike cycleMode, this jumps straight to the requested mode, and an unknown value again
     * means DEFAULT.
     */
    private fun applyMode(holder: ViewHolder?, mode: Int) {
        model.mode = when (mode) {
            TaskPreviewMode.DEFAULT -> showMainView(holder)
            TaskPreviewMode.CALENDAR -> showCalendarView(holder)
            TaskPreviewMode.CHARTS -> showChartView(holder)
            else -> showMainView(holder)
        }
    }

    /**
     * The calendar is made invisible here rather than gone, so it keeps its layout space while the
     * main panel shows.
     */
    private fun showMainView(holder: ViewHolder?): Int {
        holder?.calendarView?.invisible()
        holder?.chartView?.gone()
        holder?.mainView?.visible()
        return TaskPreviewMode.DEFAULT
    }

    private fun showCalendarView(holder: ViewHolder?): Int {
        holder?.mainView?.gone()
        holder?.chartView?.gone()
        holder?.calendarView?.visible()
        return TaskPreviewMode.CALENDAR
    }

    private fun showChartView(holder: ViewHolder?): Int {
        holder?.mainView?.gone()
        holder?.calendarView?.gone()
        holder?.chartView?.visible()
        return TaskPreviewMode.CHARTS
    }

    /**
     * Returns early when there is no holder or view context.
     */
    private fun bindCharts(holder: ViewHolder?) {
        val context = holder?.contentView?.context ?: return

        holder.calendar?.setTitleFormat(CALENDAR_TITLE_FORMAT, Locale.US)
        // Requires chartData and its dayStatuses to be non-null, or the !! throws.
        holder.calendar?.setVagueAdapter(TaskCalendarAdapter(context, model.chartData?.dayStatuses!!))
        // The calendar is filled but left invisible, so binding charts doesn't change which panel
        // shows.
        holder.calendarView?.invisible()

        holder.lastStreak?.text = context.getString(R.string.last_streak, model.chartData?.lastStreak)
        holder.bestStreak?.text = context.getString(R.string.best_streak, model.chartData?.bestStreak)
        holder.streaksProgress?.progress = model.chartData?.streakProgress ?: 0

        // Missing chart data shows 0 for both the percent text and its bar.
        holder.daysPercent?.text = context.getString(R.string.percent_value, model.chartData?.daysPercentage ?: 0)
        holder.daysProgress?.progress = model.chartData?.daysPercentage ?: 0

        holder.monthPercent?.text = context.getString(R.string.percent_value, model.chartData?.monthPercentage ?: 0)
        holder.monthProgress?.progress = model.chartData?.monthPercentage ?: 0
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_active_task
    }

    /**
     * Every view is looked up once at creation and stays null if the view is null or the id is
     * absent from the layout.
     */
    class ViewHolder(val view: View?, adapter: FlexibleAdapter<out IFlexible<*>>?) : FlexibleViewHolder(view, adapter) {

        var mainView: FrameLayout? = view?.findViewById(R.id.mainView)
        var progressBar: CircleProgressView? = view?.findViewById(R.id.progressBar)
        var iconImageView: ImageView? = view?.findViewById(R.id.iconImageView)
        var completionTextView: TextView? = view?.findViewById(R.id.completionTextView)
        var nameTextView: TextView? = view?.findViewById(R.id.nameTextView)
        var deleteCheckBox: CheckBox? = view?.findViewById(R.id.checkbox)
        var shareIcon: ImageView? = view?.findViewById(R.id.shareIcon)
        var failedTaskBackground: ImageView? = view?.findViewById(R.id.failedTaskBackground)
        var notNeededDayOverlay: ImageView? = view?.findViewById(R.id.notNeededDayOverlay)
        var calendarView: FrameLayout? = view?.findViewById(R.id.calendarView)

        var calendar: CalendarView? = view?.findViewById(R.id.calendar)
        var chartView: LinearLayout? = view?.findViewById(R.id.chartView)
        var lastStreak: TextView? = view?.findViewById(R.id.lastStreak)
        var bestStreak: TextView? = view?.findViewById(R.id.bestStreak)
        var streaksProgress: HorizontalProgressView? = view?.findViewById(R.id.streaksProgress)
        var daysPercent: TextView? = view?.findViewById(R.id.daysPercent)
        var daysProgress: HorizontalProgressView? = view?.findViewById(R.id.daysProgress)
        var monthPercent: TextView? = view?.findViewById(R.id.monthPercent)
        var monthProgress: HorizontalProgressView? = view?.findViewById(R.id.monthProgress)
    }

    companion object {
        /**
         * The "MMMM" pattern with Locale.US renders the calendar title as the full English month
         * name.
         */
        const val CALENDAR_TITLE_FORMAT = "MMMM"
        const val CHANGE_ICON_DELAY = 1500L
    }
}
