package com.elnodex.habittracker.add_task

import android.os.Bundle
import com.elnodex.habittracker.BaseActivity
import com.elnodex.habittracker.R
import com.elnodex.habittracker.add_task.create_task.TaskDaysFragment
import kotlinx.android.synthetic.main.activity_add_task.*

/**
 * Hosts the add-habit screens. Each fragment sets the toolbar title; the back arrow goes back.
 */
class AddTaskActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_task)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (savedInstanceState == null) {
            changeFragment(AddTaskContainerFragment(), backStack = false)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        // The days screen posts the chosen days only when it is left, so it is told before going back.
        (supportFragmentManager.findFragmentById(containerId) as? TaskDaysFragment)?.onBackPressed()
        super.onBackPressed()
    }
}
