/*
 * Shared screen for starting a new task, either by picking a preset row or by typing a title.
 * Subclasses set presetItems in onCreate and may override taskType, and onViewCreated wraps the
 * presets in PresetListItems for a FlexibleAdapter and wires the title field. Both routes end in
 * openCreateTask. It hides the keyboard, then either opens SubscriptionsActivity for non-positive
 * types when the user is not subscribed, or asks the host BaseActivity to show CreateTaskFragment
 * with the title, icon and type.
 */
package com.elnodex.habittracker.add_task

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import com.elnodex.habittracker.BaseActivity
import com.elnodex.habittracker.R
import com.elnodex.habittracker.add_task.create_task.CreateTaskFragment
import com.elnodex.habittracker.add_task.models.PresetItem
import com.elnodex.habittracker.add_task.models.TaskType
import com.elnodex.habittracker.base.BaseListItem
import com.elnodex.habittracker.subscriptions.SubscriptionsActivity
import com.elnodex.habittracker.utils.hideKeyboard
import com.elnodex.habittracker.utils.isSubscribed
import com.elnodex.habittracker.utils.visibleOrGone
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import kotlinx.android.synthetic.main.fragment_add_task.*

abstract class BaseAddTaskFragment : Fragment(), PresetItemEventListener {

    // The adapter belongs to the fragment instance and outlives its views, so it may already hold
    // items when the view is created again.
    private val adapter = FlexibleAdapter<BaseListItem<*, *>>(emptyList())

    protected var presetItems = emptyList<PresetItem>()

    open val taskType = TaskType.POSITIVE_HABIT

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_add_task, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView.layoutManager = SmoothScrollLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter

        // On the first view the items are inserted at position 0, and on later views the data set
        // is replaced with newly built items.
        if (adapter.isEmpty) {
            adapter.addItems(0, presetItems.toListItems())
        } else {
            adapter.updateDataSet(presetItems.toListItems())
        }

        taskTitleEditText.setOnEditorActionListener { _, actionId, _ ->

            when (actionId) {

                // Only GO is consumed. Other actions return false so the default IME handling
                // still runs. A blank title opens nothing, as the arrow is then hidden.
                EditorInfo.IME_ACTION_GO -> {

                    if (taskTitleEditText.text.isNotBlank()) submitTitle()

                    true
                }

                else -> false
            }
        }

        taskTitleEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) { }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

                // Null text counts as blank, so the arrow's visibility follows whether the title
                // has any non-whitespace character.
                editTextArrow.visibleOrGone(text?.isNotBlank() ?: false)
            }
        })

        setupArrowClick()
    }

    override fun onResume() {
        super.onResume()

        // If the host has no view with this id, or the fragment is detached, the title is simply
        // not set.
        activity?.findViewById<Toolbar>(R.id.toolbar)?.let {

            it.title = getString(R.string.create_habit_screen_title)
        }
    }

    // taskIndex is ignored, and only the preset's name and icon carry over to the create screen.
    override fun onItemChosen(item: PresetItem, taskIndex: Int) {

        openCreateTask(item.name, item.iconId)
    }

    private fun setupArrowClick() {

        editTextArrow.setOnClickListener { submitTitle() }
    }

    private fun submitTitle() {

        // A typed title always gets the star icon.
        openCreateTask(taskTitleEditText.text.toString(), R.drawable.ic_star)
    }

    // Every row gets this fragment as its listener, so a tap comes back through onItemChosen.
    private fun List<PresetItem>.toListItems() = map { PresetListItem(it, this@BaseAddTaskFragment) }

    private fun openCreateTask(title: String?, iconId: Int?) {

        taskTitleEditText.hideKeyboard()

        // Positive habits skip the subscription check, and every other task type needs
        // isSubscribed to be true.
        if (taskType != TaskType.POSITIVE_HABIT && !isSubscribed(context)) {

            // With a null context nothing opens.
            context?.let { it.startActivity(Intent(it, SubscriptionsActivity::class.java)) }
        } else {

            // The host must be a BaseActivity, and a null or different activity makes this cast
            // throw.
            val baseActivity = activity as BaseActivity

            baseActivity.changeFragment(CreateTaskFragment.newInstance(title, iconId, taskType), true)
        }
    }
}
