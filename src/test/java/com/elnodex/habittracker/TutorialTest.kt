/*
 * Robolectric test of first launch: MainActivity starts TutorialActivity for a result before
 * showing any fragment, three clicks on next move from page 0 to page 3 and a fourth finishes the
 * tutorial with RESULT_OK, and once that result is delivered MainActivity is expected to show
 * TasksFragment. A second launch must show the list without starting any activity.
 */
package com.elnodex.habittracker

import android.app.Activity
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.elnodex.habittracker.tutorial.TutorialActivity
import com.elnodex.habittracker.user_tasks.TasksFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class TutorialTest : AppTest() {

    private fun MainActivity.shownFragment() = supportFragmentManager.findFragmentById(R.id.mainContainer)

    @Test
    fun `first launch walks the four tutorial slides, then shows the habit list`() {
        val main = start(MainActivity::class.java)
        assertNull(main.shownFragment())
        val tutorial = startNext(main) as TutorialActivity
        assertEquals(View.INVISIBLE, tutorial.findViewById<View>(R.id.closeButton).visibility)

        val pager = tutorial.findViewById<ViewPager>(R.id.viewPager)
        val next = tutorial.findViewById<View>(R.id.nextButton)
        repeat(2) { next.performClick(); idle() }
        assertEquals(2, pager.currentItem)
        assertEquals(tutorial.getString(R.string.last_streak, 3), pager.findViewById<TextView>(R.id.lastStreak).text)
        next.performClick(); idle()
        assertEquals(3, pager.currentItem)
        next.performClick(); idle()

        assertTrue(tutorial.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).resultCode)
        // Robolectric does not return the result on its own, so it is handed to main together with
        // the intent main started for result.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, shadowOf(tutorial).resultCode, null)
        idle()
        assertTrue(main.shownFragment() is TasksFragment)

        val nextLaunch = start(MainActivity::class.java)
        assertTrue(nextLaunch.shownFragment() is TasksFragment)
        assertNull(shadowOf(nextLaunch).nextStartedActivity)
    }
}
