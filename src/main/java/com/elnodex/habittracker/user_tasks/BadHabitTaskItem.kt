/*
 * Shows a bad-habit task row with a forbidden-sign label, no completion count, and a failed look
 * whenever today's count is exactly zero. After the base bind, payload refreshes stop early, while
 * full binds set the look, and non-premium users always get the disabled state. Completion changes
 * flash a feedback icon, then after CHANGE_ICON_DELAY re-read today's count to pick the regular or
 * failed look.
 */
package com.elnodex.habittracker.user_tasks

import android.os.Handler
import com.elnodex.habittracker.R
import com.elnodex.habittracker.add_task.models.Task
import com.elnodex.habittracker.utils.gone
import com.elnodex.habittracker.utils.visible
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import org.joda.time.DateTime

class BadHabitTaskItem(task: Task, isPremiumUser: Boolean) : BaseTaskItem(task, isPremiumUser) {

    override fun bindViewHolder(adapter: FlexibleAdapter<out IFlexible<*>>?, holder: ViewHolder?, position: Int, payloads: MutableList<Any?>?) {
        super.bindViewHolder(adapter, holder, position, payloads)
        if (!payloads.isNullOrEmpty()) {
            val payload = payloads[0] as ActiveTaskPayload
            if (payload.completions || payload.setSpecificMode != null) return
        }

        holder?.completionTextView?.gone()
        holder?.nameTextView?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_forbidden_sign, 0, 0, 0)


        val completionsNum = model.completions[DateTime.now().withTimeAtStartOfDay()]
        // A missing entry for today is not treated as zero, so the failed look only follows an
        // explicit zero count.
        if (completionsNum != null && completionsNum == 0) {
            resetToDefaultState(holder)
        }

        if (!isPremiumUser) toDisabledState(holder, adapter)
    }

    override fun onCompletionsUpdated(holder: ViewHolder?, isIncrement: Boolean) {
        super.onCompletionsUpdated(holder, isIncrement)
        // For a bad habit, an increment shows the cross and a decrement the check.
        holder?.iconImageView?.setImageResource(if (!isIncrement) R.drawable.ic_check_24dp else R.drawable.ic_cross_rounded)


        // Show the feedback icon briefly, then restore the item's regular look
        Handler().postDelayed({
            val completionsNum = model.completions[DateTime.now().withTimeAtStartOfDay()]
            if (completionsNum == null || completionsNum != 0) {
                holder?.iconImageView?.setImageResource(model.iconId ?: R.drawable.ic_forbidden)
                holder?.progressBar?.visible()
                holder?.failedTaskBackground?.gone()
            } else {
                resetToDefaultState(holder)
            }
        }, CHANGE_ICON_DELAY)
    }

    /**
     * The failed look is a cross icon, a hidden progress bar and a visible failed background.
     */
    private fun resetToDefaultState(holder: ViewHolder?) {
        holder?.iconImageView?.setImageResource(R.drawable.ic_cross_rounded)
        holder?.progressBar?.gone()
        holder?.failedTaskBackground?.visible()
    }
}
