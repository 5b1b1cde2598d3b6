/*
 * Turns a PresetItem into a FlexibleAdapter row. It supplies the row layout, builds a ViewHolder
 * that holds the icon, name and notification-mode views, and binds the model into them on every
 * bind. The id given to BaseListItem is the icon id as a string, so rows have distinct ids only
 * while their icons differ. A tap is passed to the listener given at construction, and the
 * notification-mode label is shown only when the model has a mode.
 */
package com.elnodex.habittracker.add_task

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elnodex.habittracker.R
import com.elnodex.habittracker.add_task.models.PresetItem
import com.elnodex.habittracker.base.BaseListItem
import com.elnodex.habittracker.reminders.NotificationMode
import com.elnodex.habittracker.utils.gone
import com.elnodex.habittracker.utils.visible
import com.squareup.picasso.Picasso
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import kotlinx.android.synthetic.main.item_preset_item.view.*

class PresetListItem(
        presetItem: PresetItem,
        private val eventListener: PresetItemEventListener
) : BaseListItem<PresetListItem.ViewHolder, PresetItem>(presetItem.iconId.toString(), presetItem) {

    override fun getLayoutRes() = R.layout.item_preset_item

    override fun createViewHolder(view: View?, adapter: FlexibleAdapter<out IFlexible<*>>?) = ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<out IFlexible<*>>?, holder: ViewHolder?, position: Int, payloads: MutableList<Any>?) {

        val context = holder?.contentView?.context

        // A null iconId falls back to the star drawable for the image, the placeholder and the
        // error, so the row always shows an icon.
        Picasso.with(context)
                .load(model.iconId ?: R.drawable.ic_star)
                .placeholder(model.iconId ?: R.drawable.ic_star)
                .error(model.iconId ?: R.drawable.ic_star)
                .into(holder?.iconImageView)

        holder?.nameTextView?.text = model.name

        // adapterPosition is read when the tap happens, not when the row is bound, so it reflects
        // the row's position at that moment.
        holder?.contentView?.setOnClickListener { eventListener.onItemChosen(modelItem, holder.adapterPosition) }

        // Both branches set the label's visibility, because a recycled holder may still carry the
        // state of the previous row.
        if (model.notificationMode != null) {

            holder?.notificationsMode?.visible()

            bindNotificationMode(holder)
        } else {

            holder?.notificationsMode?.gone()
        }
    }

    private fun bindNotificationMode(holder: ViewHolder?) {

        // modeName is a string resource id and is resolved through the row's own context.
        holder?.notificationsMode?.text = holder?.contentView?.context?.getString(model.notificationMode?.modeName ?: NotificationMode.AUTOMATIC_TIME.modeName)
    }

    // The views are looked up once, when the holder is built, and kept in fields so that each bind
    // reuses them; they are nullable because the view itself may be null.
    class ViewHolder(val view: View?, adapter: FlexibleAdapter<out IFlexible<*>>?) : FlexibleViewHolder(view, adapter) {

        var iconImageView: ImageView? = view?.iconImageView
        var nameTextView: TextView? = view?.nameTextView
        var notificationsMode: TextView? = view?.notificationMode
    }
}
