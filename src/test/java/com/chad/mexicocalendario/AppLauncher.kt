package com.chad.mexicocalendario

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.ViewPager
import com.android.providers.calendar.CalendarProvider
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): starts the app under Robolectric as Android does (App from the
 * manifest, then the launcher activity, with the system calendar stand-in registered as a device
 * provides it), prints what the main screen shows and saves a screenshot PNG.
 * Its name keeps it out of `mvn test`; `mvn -Prun-app test` runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h960dp")
class AppLauncher {
    @Test
    fun start() {
        // The provider is registered before the app starts so its calendar queries find the
        // "com.android.calendar" authority.
        Robolectric.setupContentProvider(CalendarProvider::class.java, "com.android.calendar")
        val app = RuntimeEnvironment.getApplication() as App
        // This fails the run when the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() runs create, start, resume and makes the window visible, as a real launch does.
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        // The main looper is run for app.settle.ms (2000 by default) in 20 ms steps, so work
        // posted from other threads lands before printing.
        val end = System.currentTimeMillis() + (System.getProperty("app.settle.ms") ?: "2000").toLong()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        println("== ${app.javaClass.simpleName} / ${activity.javaClass.simpleName}: title \"${activity.title}\"")
        print(activity.window.decorView, "")
        val decor = activity.window.decorView
        // The size comes from the w360dp-h960dp qualifiers. createBitmap throws if the decor was
        // never laid out and is 0 wide or high.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File(System.getProperty("app.screenshot") ?: "target/app-screenshot.png")
        // parentFile is null for a bare file name; the file then goes to the working directory.
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality of 100 is ignored.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${file.absolutePath} (${bitmap.width}x${bitmap.height})")
    }

    /** Prints the shown texts; a row of texts (a week of days) goes on one line. */
    private fun print(view: View, indent: String) {
        // A hidden view hides its whole subtree too.
        if (!view.isShown) return
        if (view is TextView) {
            if (view.text.isNotEmpty()) println("$indent${view.text.toString().replace("\n", " / ")}")
            return
        }
        if (view !is ViewGroup) return
        // ViewPager keeps neighbour pages as children, and only the page whose left equals scrollX
        // is on screen.
        val children = (0 until view.childCount).map { view.getChildAt(it) }
            .filter { it.isShown && (view !is ViewPager || it.left == view.scrollX) }
        if (children.isNotEmpty() && children.all { it is TextView }) {
            // Line breaks become "/" inside a row and " / " in a single text.
            println(indent + children.joinToString(" | ") { (it as TextView).text.toString().replace("\n", "/") })
        } else {
            children.forEach { print(it, "$indent  ") }
        }
    }
}
