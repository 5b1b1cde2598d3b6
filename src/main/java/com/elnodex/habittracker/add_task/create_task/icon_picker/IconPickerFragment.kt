/*
 * Shows a fixed set of drawable icons in a grid and returns the one the user taps. onViewCreated
 * builds one IconListItem for each id in iconIds, and each item holds this fragment as its
 * listener. A tap comes back through onIconChosen, which posts the id as a sticky IconEvent and
 * then navigates back. The adapter belongs to the fragment instance rather than its view, so it
 * survives when the view is re-created and is refilled instead of rebuilt. newInstance passes a
 * starting icon id through the arguments Bundle, which onCreate reads.
 */
package com.elnodex.habittracker.add_task.create_task.icon_picker

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elnodex.habittracker.R
import com.elnodex.habittracker.base.BaseListItem
import com.elnodex.habittracker.utils.IconEvent

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager

import org.greenrobot.eventbus.EventBus

class IconPickerFragment : Fragment(), IconItemEventListener {

    private var iconId = DEFAULT_ICON_ID
    /**
     * Starts empty and is filled in onViewCreated. It is kept as a field so the same adapter is
     * reused each time the view is rebuilt.
     */
    private val adapter = FlexibleAdapter<BaseListItem<*, *>>(emptyList())

    /**
     * This order is the grid order: with SPAN_COUNT 3, the 39 ids fill 13 full rows.
     */
    private var iconIds = mutableListOf(
            R.drawable.ic_star, R.drawable.ic_run, R.drawable.ic_bicycle, R.drawable.ic_workout, R.drawable.ic_drink_water,
            R.drawable.ic_health_food_2, R.drawable.ic_teeth_cleaning, R.drawable.ic_walk_with_dog, R.drawable.ic_read, R.drawable.ic_wake_up,
            R.drawable.ic_selfdevelopment, R.drawable.ic_family, R.drawable.ic_study, R.drawable.ic_take_pill, R.drawable.ic_cleaning,
            R.drawable.ic_ckooking, R.drawable.ic_computer, R.drawable.ic_trumpet, R.drawable.ic_fruits, R.drawable.ic_eat,
            R.drawable.ic_creativity, R.drawable.ic_guitar, R.drawable.ic_sign, R.drawable.ic_sleep, R.drawable.ic_tasks,
            R.drawable.ic_teamwork, R.drawable.ic_with_children, R.drawable.ic_write_weight, R.drawable.ic_videocam_white_24dp, R.drawable.ic_add_a_photo_white_24dp,
            R.drawable.ic_pencil, R.drawable.ic_blood_pressure, R.drawable.ic_heartbeat, R.drawable.ic_burn, R.drawable.ic_forbidden,
            R.drawable.ic_cigarette_with_smoke, R.drawable.ic_do_not_swear, R.drawable.ic_finger_with_nail, R.drawable.ic_contact
    )


    companion object {
        const val EXTRA_ICON_ID = "icon_id"
        const val DEFAULT_ICON_ID = R.drawable.ic_ckooking
        const val SPAN_COUNT = 3
        const val SECTION_OFFSET_SP = 10



        // newInstance constructor for creating fragment with arguments
        fun newInstance(iconId: Int): IconPickerFragment {
            val args = Bundle()
            args.putInt(EXTRA_ICON_ID, iconId)

            val fragment = IconPickerFragment()
            fragment.arguments = args
            return fragment
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, or with arguments that lack the key, iconId keeps DEFAULT_ICON_ID.
        arguments?.let {
            if (it.containsKey(EXTRA_ICON_ID)) {
                iconId = it.get(EXTRA_ICON_ID) as Int
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_icon_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = SmoothScrollGridLayoutManager(context, SPAN_COUNT)
        // The decoration needs a non-null Context, so it is added only while the fragment is
        // attached. It pads the items on all four outer edges by SECTION_OFFSET_SP.
        context?.let {
            recyclerView.addItemDecoration(
                    FlexibleItemDecoration(it)
                            .withOffset(SECTION_OFFSET_SP)
                            .withLeftEdge(true)
                            .withTopEdge(true)
                            .withRightEdge(true)
                            .withBottomEdge(true))
        }
        recyclerView.adapter = adapter
        val iconItems = createItems(iconIds)
        // On the first view the adapter is empty, so the items are inserted at position 0. On
        // later views the existing data set is replaced, so the icons are not appended a second
        // time.
        if (adapter.isEmpty) adapter.addItems(0, iconItems) else adapter.updateDataSet(iconItems)
    }

    override fun onResume() {
        super.onResume()
        activity?.let {
            // Set in onResume so the title is restored each time this screen comes back to the
            // foreground.
            it.findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.create_habit_choose_icon)
        }
    }

    private fun createItems(iconIds: List<Int>): List<IconListItem> {
        return iconIds.map { IconListItem(it, this) }
    }

    override fun onIconChosen(iconId: Int) {
        // The event is sticky, so EventBus keeps the latest IconEvent and also delivers it to
        // subscribers that register after this post.
        EventBus.getDefault().postSticky(IconEvent(iconId))
        activity?.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
