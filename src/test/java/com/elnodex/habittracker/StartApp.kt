/*
 * Starts the app the way a launcher would and saves a PNG of whichever screen ends up in front:
 * the launch activity, or the first activity it starts.
 */
package com.elnodex.habittracker

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: Robolectric starts HabitTrackerApplication from a clean install, then the
 * manifest's launcher activity, then the activity that it starts, and this writes what shows to
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java), launch).setup().get()
        // Runs posted work, so a start made after setup is recorded before nextStartedActivity is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val started: Intent? = shadowOf(launcher).nextStartedActivity
        // Only the first started activity is followed, built with the intent that started it; with
        // none, the launcher itself is drawn.
        val shown = started?.let {
            Robolectric.buildActivity(Class.forName(it.component!!.className).asSubclass(android.app.Activity::class.java), it).setup().get()
        } ?: launcher
        // Lets the shown activity finish its posted work before its size is read.
        shadowOf(Looper.getMainLooper()).idle()

        val view = shown.window.decorView
        // Uses the decor view's laid-out size; a zero width or height would make createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality argument has no effect.
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started ${shown.javaClass.name}; screenshot in target/screenshot.png")
    }
}
