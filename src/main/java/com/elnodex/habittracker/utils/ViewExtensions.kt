/*
 * Shorthand extensions that set or test a View's visibility and hide the soft keyboard for a
 * view's window.
 */
package com.elnodex.habittracker.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Uses GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
 */
fun View.visibleOrGone(isVisible : Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * An INVISIBLE view is neither visible nor gone here, so isVisible and isGone are not opposites.
 */
fun View.isVisible() = visibility == View.VISIBLE

fun View.isGone() = visibility == View.GONE

fun View?.hideKeyboard() {
    // A null receiver does nothing; otherwise the view's window token picks the window whose
    // keyboard is hidden.
    if (this != null) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }
}
