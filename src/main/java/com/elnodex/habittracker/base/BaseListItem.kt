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

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (modelItem?.hashCode() ?: 0)
        return result
    }

    override fun getModel(): M = modelItem
}
