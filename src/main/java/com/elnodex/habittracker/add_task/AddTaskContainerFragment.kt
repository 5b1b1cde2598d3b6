/*
 * Shows a two-tab screen for adding a habit, where tapping either the icon or the label of a tab
 * swaps the child fragment in addTaskContainer and restyles both tabs. The chosen tab gets its
 * active drawable and white text, and the other gets its inactive drawable and the dark colour.
 * onViewCreated wires the clicks first and then shows AddTaskFragment, which is also the positive
 * tab's content. Each switch builds a new child fragment instead of reusing the old one.
 */
package com.elnodex.habittracker.add_task

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elnodex.habittracker.R
import kotlinx.android.synthetic.main.fragment_add_task_container.*

class AddTaskContainerFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_add_task_container, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupTabClicks()

        // This call leaves the tab icons untouched, so until the first tap their look comes from
        // the layout alone.
        showChildFragment(AddTaskFragment())
    }

    private fun setupTabClicks() {

        formHabitButton.setOnClickListener { showPositiveHabitTab() }
        formHabitTextView.setOnClickListener { showPositiveHabitTab() }

        breakHabitButton.setOnClickListener { showBreakHabitTab() }
        breakHabitTextView.setOnClickListener { showBreakHabitTab() }
    }

    private fun showPositiveHabitTab() {

        formHabitButton.setImageResource(R.drawable.circle_add_task_icon_active)
        formHabitTextView.setTextColor(Color.WHITE)

        breakHabitButton.setImageResource(R.drawable.circle_break_habit_icon_inactive)
        // context is null once the fragment is detached, and then the label keeps whatever colour
        // it had.
        context?.let {
            breakHabitTextView.setTextColor(ContextCompat.getColor(it, R.color.colorDark))
        }

        showChildFragment(AddTaskFragment())
    }

    private fun showBreakHabitTab() {

        formHabitButton.setImageResource(R.drawable.circle_add_task_icon_inactive)
        context?.let {
            formHabitTextView.setTextColor(ContextCompat.getColor(it, R.color.colorDark))
        }

        breakHabitButton.setImageResource(R.drawable.circle_break_habit_icon_active)
        breakHabitTextView.setTextColor(Color.WHITE)

        showChildFragment(BreakHabitFragment())
    }

    private fun showChildFragment(fragment: Fragment) {

        val transaction = childFragmentManager.beginTransaction()
        // replace removes any child already in addTaskContainer, so at most one tab's fragment is
        // attached at a time; its class name serves as the tag.
        transaction.replace(R.id.addTaskContainer, fragment, fragment::class.java.canonicalName)
        // The transaction is not added to the back stack, so Back does not undo a tab switch, and
        // allowing state loss lets a late tap commit without throwing.
        transaction.commitAllowingStateLoss()
    }
}
