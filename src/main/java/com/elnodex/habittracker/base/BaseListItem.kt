package com.elnodex.habittracker.base

import android.support.v7.widget.RecyclerView
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IHolder

/**
 * List items are keyed by id, and modelItem is exposed through IHolder.getModel.
 */
abstract class BaseListItem<VH : RecyclerView.ViewHolder, M>(val id: String?,
                                                             val modelItem: M)
    : AbstractFlexibleItem<VH>(), IHolder<M> {

    // Items are considered equal when they share the same id
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Different subclasses never compare equal, even when they share an id.
        if (other?.javaClass != javaClass) return false

        other as BaseListItem<*, *>

        if (id != other.id) return false

        return true
    }

    // From the id alone, as equals compares it
    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }

    override fun getModel(): M = modelItem
}
