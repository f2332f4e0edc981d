package com.ai.fly.start

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.yy.mobile.http.HostInterceptor
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/**
 * The README's start command (profile "start"): starts the stand-in server, lets Robolectric create
 * the manifest's Application and launch the launcher activity, lets it settle, and saves what the
 * screen shows under target/start: screen.png and screen.txt (the visible texts, dialogs last).
 * Not a test: surefire runs it only under the profile.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartRun {
    @Test
    fun run() {
        val out = File(System.getProperty("start.out", "target/start")).apply { mkdirs() }
        val server = StandInServer.start(Integer.getInteger("start.port", 0), File(out, "stand-in"))
        // The URL goes into the property named by HostInterceptor before any screen is built.
        System.setProperty(HostInterceptor.SERVER_PROPERTY, server.url())
        try {
            val app = RuntimeEnvironment.getApplication()
            // The launcher is looked up from the manifest; the run fails with this message if
            // there is none.
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: error("the manifest declares no launcher activity")
            @Suppress("UNCHECKED_CAST")
            val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(launcher, launch).setup().get()
            val settleMs = java.lang.Long.getLong("start.settle.ms", 5000L)
            val end = System.currentTimeMillis() + settleMs
            // Each round advances the main looper 50 ms of virtual time and sleeps 20 ms of real
            // time, letting other threads post results. The wall-clock limit, not virtual time,
            // ends the loop.
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(20)
            }
            // Only dialogs still showing are drawn and read; dismissed ones stay in the shadow's
            // list.
            val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing }
            val root = activity.window.decorView
            // Width and height are at least 1, so createBitmap does not fail on a view that was
            // never laid out.
            val shot = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(shot)
            // White fill, so transparent parts of the screen come out white in the PNG.
            canvas.drawColor(Color.WHITE)
            root.draw(canvas)
            // Dialogs are painted over the activity in the order they were shown, each centred.
            dialogs.forEach { dialog -> dialog.window?.decorView?.let { drawCentered(canvas, it) } }
            File(out, "screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val texts = ArrayList<String>()
            texts.add("activity: ${activity.javaClass.name} (application ${app.javaClass.name})")
            collectTexts(root, texts)
            // Each dialog gets a header line before its texts, so dialog texts follow all activity
            // texts.
            dialogs.forEach { dialog -> texts.add("dialog: ${dialog.javaClass.name}"); dialog.window?.decorView?.let { collectTexts(it, texts) } }
            // The postfix ends the file with a newline.
            File(out, "screen.txt").writeText(texts.joinToString("\n", postfix = "\n"))
            println("start: saved ${File(out, "screen.png")} and ${File(out, "screen.txt")}")
        } finally {
            server.stop()
        }
    }

    private fun drawCentered(canvas: Canvas, view: View) {
        canvas.save()
        // Shifts the origin so the view's centre meets the canvas centre: a 300 px wide view on
        // the 720 px wide xhdpi canvas is drawn from x 210. save and restore undo the shift before
        // the next dialog.
        canvas.translate((canvas.width - view.width) / 2f, (canvas.height - view.height) / 2f)
        view.draw(canvas)
        canvas.restore()
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        // A view that is not visible skips its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Blank or empty texts are not recorded.
        if (view is TextView && !view.text.isNullOrBlank()) texts.add(view.text.toString())
        // Depth-first in child order, so texts appear in layout order.
        if (view is ViewGroup) (0 until view.childCount).forEach { collectTexts(view.getChildAt(it), texts) }
    }
}
