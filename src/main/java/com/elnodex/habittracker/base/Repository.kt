/*
 * Storage contract for T: query by Specification; add, remove and update items.
 */
package com.elnodex.habittracker.base

interface Repository<T> {

    fun query(specification: Specification): List<T>
    fun add(item: T)
    fun add(items: Iterable<T>)
    fun remove(item: T)
    fun remove(items: Iterable<T>)
    fun update(item: T)
}
