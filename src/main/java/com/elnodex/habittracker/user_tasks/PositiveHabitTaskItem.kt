/*
 * Shows a positive-habit task row with its timesPerDay count, enabled or disabled by premium
 * status and position. Payload refreshes stop after the base bind. Completion changes flash a
 * check or cross, then restore the model icon after CHANGE_ICON_DELAY.
 */
package com.elnodex.habittracker.user_tasks

import android.os.Handler
import com.elnodex.habittracker.R
import com.elnodex.habittracker.add_task.models.Task
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class PositiveHabitTaskItem(task: Task, isPremiumUser: Boolean) : BaseTaskItem(task, isPremiumUser) {

    override fun bindViewHolder(adapter: FlexibleAdapter<out IFlexible<*>>?, holder: ViewHolder?, position: Int, payloads: MutableList<Any?>?) {
        super.bindViewHolder(adapter, holder, position, payloads)


        if (!payloads.isNullOrEmpty()) {
            val payload = payloads[0] as ActiveTaskPayload
            if (payload.completions || payload.setSpecificMode != null) return
        }

        // For the premium check, adapterPosition 1 gives 2 and stays enabled, while 2 gives 3 and
        // is disabled; a null holder counts as 0.
        holder?.completionTextView?.text = model.timesPerDay.toString()
        // Non-premium users only get the first two items enabled
        if (!isPremiumUser && (holder?.adapterPosition?.plus(1) ?: 0) > 2) toDisabledState(holder, adapter)
        else toEnabledState(holder, adapter)
    }

    override fun onCompletionsUpdated(holder: ViewHolder?, isIncrement: Boolean) {
        super.onCompletionsUpdated(holder, isIncrement)
        holder?.iconImageView?.setImageResource(if (isIncrement) R.drawable.ic_check_24dp else R.drawable.ic_cross_rounded)
        Handler().postDelayed({
            // Falls back to ic_star when the model has no icon.
            holder?.iconImageView?.setImageResource(model.iconId ?: R.drawable.ic_star)
        }, CHANGE_ICON_DELAY)
    }
}
