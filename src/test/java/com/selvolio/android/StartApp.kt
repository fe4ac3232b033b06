package com.selvolio.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selvolio.device.AndroidCaStore
import com.selvolio.server.StandInServer
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (`mvn -q test -Dtest=StartApp`), not a test: it does the host's part.
 * With the stand-in server and the device's CA store stand-in up, Robolectric creates the Application from the manifest; this starts
 * the manifest's launcher activity, idles the main looper, saves the window as
 * target/screens/main.png and prints the screen's visible texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class StartApp {

    companion object {
        /** Before Robolectric creates the Application, whose onCreate already calls both. */
        @JvmStatic
        @BeforeClass
        fun host() {
            StandInServer.start()
            AndroidCaStore.register()
        }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The manifest's MAIN/LAUNCHER activity. The !! ends the run if the manifest declares none
        // or it has no component.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        // Runs what the activity's lifecycle posted to the main looper, so the capture shows the
        // settled screen.
        shadowOf(Looper.getMainLooper()).idle()

        val window = activity.window.decorView
        // The sizes are pixels. Under the mdpi qualifier 1dp is 1px, so 360x640 matches
        // w360dp-h640dp.
        window.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY))
        window.layout(0, 0, 360, 640)
        val bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        val png = File("target/screens/main.png")
        // Creates target/screens on a fresh checkout. Without it, opening the stream fails.
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        println("${app.javaClass.name} started ${launcher.name}; screen saved as $png")
        printTexts(window)
    }

    private fun printTexts(view: View) {
        // isShown is false when this view or any ancestor is not VISIBLE, so whole hidden subtrees
        // print nothing.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        // Depth-first in child index order, so texts print in layout order.
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
