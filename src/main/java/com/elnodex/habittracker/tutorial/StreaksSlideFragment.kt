/*
 * Tutorial slide that only inflates a fixed layout and sets no content in code.
 */
package com.elnodex.habittracker.tutorial

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elnodex.habittracker.R

class StreaksSlideFragment : Fragment() {

    /**
     * The attach flag is false because the pager adds the returned view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_streaks_slide, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
