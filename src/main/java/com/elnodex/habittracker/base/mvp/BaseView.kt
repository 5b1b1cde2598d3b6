/*
 * Marker type for views that a BasePresenter binds; it has no members.
 */
package com.elnodex.habittracker.base.mvp

interface BaseView {}
