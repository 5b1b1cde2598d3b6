/*
 * Renders one selectable icon in a list. The item holds a drawable resource id as its model, loads
 * that drawable into its view holder's image view, and passes taps to the listener it was built
 * with.
 */
package com.elnodex.habittracker.add_task.create_task.icon_picker

import android.view.View
import android.widget.ImageView

import com.elnodex.habittracker.R
import com.elnodex.habittracker.base.BaseListItem
import com.squareup.picasso.Picasso

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class IconListItem(iconId: Int,
                   private val eventListener: IconItemEventListener) : BaseListItem<IconListItem.ViewHolder, Int>(iconId.toString(), iconId)  {

    override fun createViewHolder(view: View?, adapter: FlexibleAdapter<*>) : IconListItem.ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<out IFlexible<*>>?,
                                holder: IconListItem.ViewHolder?,
                                position: Int,
                                payloads: MutableList<Any>?) {
        // The same resource is used as the image, the placeholder and the error drawable, so every
        // loading state shows the chosen icon.
        Picasso.with(holder?.contentView?.context).load(model).placeholder(model).error(model).into(holder?.iconImageView)
        // Each bind replaces the previous click listener, so a recycled holder reports only the
        // model of the item it currently shows.
        holder?.contentView?.setOnClickListener { eventListener.onIconChosen(model) }
    }

    override fun getLayoutRes(): Int = R.layout.item_icon

    class ViewHolder(view: View?, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        var iconImageView : ImageView? = view?.findViewById(R.id.iconImageView)
    }
}
