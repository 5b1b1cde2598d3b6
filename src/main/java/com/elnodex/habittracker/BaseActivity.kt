/*
 * Gives subclasses one helper that puts a fragment into a single container, chosen by the
 * overridable containerId, and tags it by its class's canonical name. onCreate clears the window
 * background.
 */
package com.elnodex.habittracker

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

    open val containerId: Int = R.id.mainContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawable(null)
    }

    fun changeFragment(fragment: Fragment, add: Boolean = false, backStack: Boolean = true) {
        val transaction = supportFragmentManager.beginTransaction()

        if (add) {
            transaction.add(containerId, fragment, fragment.javaClass.canonicalName)
        }
        else {
            transaction.replace(containerId, fragment, fragment.javaClass.canonicalName)
        }

        if (backStack) transaction.addToBackStack(fragment.javaClass.canonicalName)
        // Commits even after the activity's state was saved, so such a change may be lost on
        // restore.
        transaction.commitAllowingStateLoss()
    }
}
