/*
 * Tutorial slide that inflates its layout and, once the view exists, sets the shared icon view to
 * the run drawable.
 */
package com.elnodex.habittracker.tutorial

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elnodex.habittracker.R

import kotlinx.android.synthetic.main.fragment_task_slide.*

class TaskSlideFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_task_slide, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is done here rather than in onCreateView, since the synthetic lookup reads the
        // fragment's created view.
        iconImageView.setImageResource(R.drawable.ic_run)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
