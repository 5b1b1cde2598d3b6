/*
 * Hosts the tutorial pager. onCreate connects a TutorialAdapter to the view pager and the page
 * indicator, reads the first-open flag from the launching intent and sets up the buttons. The
 * close button, the next button on the last page and the back key all go through onBackPressed. It
 * reports RESULT_OK for a first-open launch and RESULT_CANCELED otherwise.
 */
package com.elnodex.habittracker.tutorial

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.elnodex.habittracker.BaseActivity
import com.elnodex.habittracker.R
import com.elnodex.habittracker.utils.invisible
import com.elnodex.habittracker.utils.visible

import kotlinx.android.synthetic.main.activity_tutorial.*

class TutorialActivity : BaseActivity() {

    companion object {
        fun newInstance(context: Context?, isFirstOpen: Boolean = false) =
            Intent(context, TutorialActivity::class.java).apply {
                putExtra("is_first_open", isFirstOpen)
            }
    }

    private var adapter: TutorialAdapter? = null
    private var isFirstOpen: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)

        adapter = TutorialAdapter(supportFragmentManager)
        viewPager.adapter = adapter
        circleIndicator.setViewPager(viewPager)

        isFirstOpen = intent?.extras?.getBoolean("is_first_open") ?: false
        // On first open the close button is hidden, so the only ways out are tapping next on the
        // last slide or pressing back.
        if (isFirstOpen) {
            closeButton.invisible()
        } else {
            closeButton.visible()
            closeButton.setOnClickListener { onBackPressed() }
        }

        nextButton.setOnClickListener {
            // With four slides the last index is 3. Tapping next on page 3 closes the activity,
            // and on any earlier page it moves forward one page. If the adapter is null, the limit
            // falls back to 0.
            if (viewPager.currentItem >= (adapter?.count?.minus(1) ?: 0)) {
                onBackPressed()
            } else {
                viewPager.currentItem++
            }
        }
    }

    override fun onBackPressed() {
        setResult(if(isFirstOpen) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        super.onBackPressed()
    }


}
