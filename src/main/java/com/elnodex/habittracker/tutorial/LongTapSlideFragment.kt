/*
 * Tutorial slide that inflates its layout and then sets the shared icon view to the tap drawable.
 * The icon is set in onViewCreated because the synthetic view lookup reads the view that
 * onCreateView has already returned.
 */
package com.elnodex.habittracker.tutorial

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elnodex.habittracker.R

import kotlinx.android.synthetic.main.fragment_long_tap_slide.*

class LongTapSlideFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_long_tap_slide, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iconImageView.setImageResource(R.drawable.ic_tap)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
