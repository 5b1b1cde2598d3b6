/*
 * Presenter contract: bind takes a view of type T, unBind takes none.
 */
package com.elnodex.habittracker.base.mvp

interface BasePresenter<T : BaseView> {

    fun bind(view: T)

    fun unBind()
}
