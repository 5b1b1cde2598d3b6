/*
 * Checks when the main screen offers the rate dialog and what each answer stores as the launch
 * count. launchAndWait starts main, lets the dialog delay pass, and returns the dialog only while
 * it is showing. launchUntilDialog first stores the threshold count, so the very next launch must
 * show it. A store page exists only when a test registers an activity for the details URL intent.
 */
package com.elnodex.habittracker

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.net.Uri
import android.support.v7.app.AlertDialog
import com.elnodex.habittracker.utils.readAppLaunchCount
import com.elnodex.habittracker.utils.saveAppLaunchCount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class RateDialogTest : AppTest() {

    private fun launchAndWait(): Pair<MainActivity, AlertDialog?> {
        val main = startMain()
        idle(MainActivity.SHOW_RATE_DIALOG_DELAY)
        // The latest dialog may already be closed, so only one still showing counts.
        return main to (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }
    }

    private fun launchUntilDialog(): Pair<MainActivity, AlertDialog> {
        saveAppLaunchCount(app, MainActivity.APP_LAUNCH_COUNT_FOR_RATE)
        val (main, dialog) = launchAndWait()
        return main to dialog!!
    }

    @Test
    fun `five launches are counted, the sixth shows the dialog, and rate now opens the store page once`() {
        // Five launches show no dialog and leave the count at 5; the sixth shows it.
        repeat(5) { assertNull(launchAndWait().second) }
        assertEquals(5, readAppLaunchCount(app))

        val store = Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.APP_DETAILS_URL + app.packageName))
        // Registers an activity for the store intent so the rate button has something to start;
        // without one, the start is skipped, as the last test shows.
        shadowOf(app.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "store"; name = "StorePage" }
        })
        val (main, dialog) = launchAndWait()
        assertEquals(Color.WHITE, dialog!!.getButton(AlertDialog.BUTTON_POSITIVE).currentTextColor)
        assertEquals(Color.LTGRAY, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).currentTextColor)
        assertEquals(Color.LTGRAY, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).currentTextColor)

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(store.data, shadowOf(main).nextStartedActivity.data)
        // Rating replaces the count with APP_RATED_CODE; a later launch neither shows the dialog
        // nor changes that value.
        assertEquals(MainActivity.APP_RATED_CODE, readAppLaunchCount(app))
        assertNull(launchAndWait().second)
        assertEquals(MainActivity.APP_RATED_CODE, readAppLaunchCount(app))
    }

    @Test
    fun `a launch rotated within the delay shows the dialog once`() {
        saveAppLaunchCount(app, MainActivity.APP_LAUNCH_COUNT_FOR_RATE)
        // Rotating recreates the activity before the delay is up, and still only one dialog may
        // appear.
        rotate(startMain())
        idle(MainActivity.SHOW_RATE_DIALOG_DELAY)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun `each way out of the dialog stores its launch count`() {
        // Neutral and cancel reset the count to 0; negative stores APP_RATED_CODE, as rating does.
        val cases = listOf(
            AlertDialog.BUTTON_NEUTRAL to 0,
            AlertDialog.BUTTON_NEGATIVE to MainActivity.APP_RATED_CODE,
            null to 0
        )
        cases.forEach { (button, stored) ->
            val (_, dialog) = launchUntilDialog()
            if (button == null) dialog.cancel() else dialog.getButton(button).performClick()
            idle()
            assertEquals(stored, readAppLaunchCount(app))
        }

        // Rate now with no store on the device starts nothing, and is still never asked again.
        val (main, dialog) = launchUntilDialog()
        // No store activity is registered here.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(MainActivity.APP_RATED_CODE, readAppLaunchCount(app))
        assertTrue(!dialog.isShowing)
    }
}
