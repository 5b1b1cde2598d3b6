/*
 * Converts one value of type From into a value of type To.
 */
package com.elnodex.habittracker.base

interface Mapper<From, To> {

    fun map(from: From): To
}
