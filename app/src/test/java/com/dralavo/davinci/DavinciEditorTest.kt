/*
 * Runs DavinciEditorActivity through its whole flow. It segments a picked photo, erases part of
 * the mask, chooses a background and a sticker from the server's lists, and adds text with undo
 * and redo. It then exports after the rewarded ad. Lists are found by walking the window's views
 * for a shown MaterialListAdapter whose items match, and tabs are tapped through their nearest
 * ancestor with a click listener. Native graphics mode lets the test decode the written PNGs and
 * read real pixels. A second test sets the login binder's member flag and checks that locked items
 * then need no ad.
 */
package com.dralavo.davinci

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.base.service.await
import com.ai.fly.base.service.startStandIn
import com.ai.fly.login.`LoginService$$AxisBinder`
import com.dralavo.davinci.editor.DavinciRegistry
import com.dralavo.davinci.editor.DeTextInputActivity
import com.dralavo.davinci.editor.layers.SegmentLayer
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.editor.module.bean.StickerItem
import com.dralavo.davinci.editor.adapter.MaterialListAdapter
import com.dralavo.davinci.widget.DavinciView
import com.dralavo.davinci.widget.GestureImageView
import com.flyco.tablayout.CommonTabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.io.File
import java.io.FileOutputStream

/** The cut-out editor on the option the app's start gives it, with the stand-in server's backgrounds and stickers. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DavinciEditorTest {
    /**
     * A field initializer, so each test instance starts its own server, and tearDown stops it.
     */
    private val server: StandInServer = startStandIn()

    @After
    fun tearDown() = server.stop()

    /**
     * Walks up from the view to the first ancestor with a click listener. Some ancestor must have
     * one, because the cast to View fails once the walk leaves the view tree.
     */
    private fun View.clickable(): View = if (hasOnClickListeners()) this else (parent as View).clickable()

    /**
     * This view followed by all its descendants, depth first.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /** Waits for the shown list that holds an item matching [match], and taps that item. */
    private fun <T> clickItem(activity: Activity, match: (T) -> Boolean) {
        @Suppress("UNCHECKED_CAST")
        fun adapterOf(v: View) = ((v as? RecyclerView)?.adapter as? MaterialListAdapter<T>)?.takeIf { v.isShown && it.data.any { d -> runCatching { match(d) }.getOrDefault(false) } }
        await(20_000, 50) { activity.window.decorView.all().any { adapterOf(it) != null } }
        val list = activity.window.decorView.all().first { adapterOf(it) != null }
        val adapter = adapterOf(list)!!
        // Calls the item click listener directly with the matching position, rather than tapping a
        // row view.
        adapter.getOnItemClickListener()!!.onItemClick(adapter, list, adapter.data.indexOfFirst(match))
    }

    private fun opaque(path: String): Int {
        val bmp = BitmapFactory.decodeFile(path)
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        // Counts pixels with any opacity, so the cut-out's transparent area is left out.
        return px.count { Color.alpha(it) > 0 }
    }

    @Test
    fun cutOutEditAndExport() {
        val photo = File(RuntimeEnvironment.getApplication().filesDir, "person.png").apply {
            // A 200 by 200 white photo with an 80 by 140 blue rectangle as the subject.
            val bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
            Canvas(bmp).apply { drawColor(Color.WHITE); drawRect(60f, 40f, 140f, 180f, android.graphics.Paint().apply { color = Color.BLUE }) }
            FileOutputStream(this).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val activity = Robolectric.buildActivity(DavinciEditorActivity::class.java).setup().get()
        await(20_000, 50) { activity.findViewById<View>(R.id.segmentTabLayout) != null }
        val tabs = activity.findViewById<CommonTabLayout>(R.id.segmentTabLayout)
        val canvas = activity.findViewById<DavinciView>(R.id.davinciView)
        val shadow = shadowOf(activity)

        // Segment: the cut-out tab opens the picker, the picked photo is segmented into a layer.
        tabs.getTitleView(0).clickable().performClick()
        val pick = shadow.nextStartedActivityForResult
        // The picker's result is fed back by hand, carrying the photo's file URI.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        await(20_000, 50) { canvas.hasSegmentLayer() }
        val firstCut = (canvas.allNormalLayer.single() as SegmentLayer).filePath
        // The first cut-out keeps some opaque pixels.
        assertTrue(opaque(firstCut) > 0)

        // Edit the mask: back on the cut-out tab, an eraser stroke across the subject, then confirm.
        tabs.getTitleView(0).clickable().performClick()
        activity.findViewById<View>(R.id.eraserBtn).performClick()
        val mask = activity.findViewById<GestureImageView>(R.id.gestureImageView)
        await(20_000, 50) { mask.isShown && mask.width > 0 && mask.drawable != null }
        val t = SystemClock.uptimeMillis()
        val (w, h) = mask.width.toFloat() to mask.height.toFloat()
        // A stroke from the left edge to the right edge at half height, across the subject.
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0f, h / 2, 0))
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w, h / 2, 0))
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, w, h / 2, 0))
        assertTrue(mask.hasChanged())
        activity.findViewById<View>(R.id.confirmSegmentIv).performClick()
        // Confirming writes a new file, so the wait is on the layer's path changing.
        await(20_000, 50) { (canvas.allNormalLayer.single() as SegmentLayer).filePath != firstCut }
        val edited = (canvas.allNormalLayer.single() as SegmentLayer).filePath
        // Erasing leaves fewer opaque pixels than the first cut-out had.
        assertTrue(opaque(edited) < opaque(firstCut))
        // Undo and redo of the edit leave the selection on the cut-out that is shown.
        activity.findViewById<View>(R.id.undoBtn).performClick()
        activity.findViewById<View>(R.id.redoBtn).performClick()
        assertSame(canvas.allNormalLayer.single(), canvas.selectedLayer)

        // Background: a locked one with a mask from the server's first category.
        clickItem<BgItem>(activity) { it.title == "Forest" }
        // The background needs both an image layer and a mask layer.
        await(20_000, 50) { canvas.hasImgBgLayer() && canvas.imageMaskLayer != null }

        // Sticker: a locked one.
        tabs.getTitleView(2).clickable().performClick()
        clickItem<StickerItem>(activity) { it.title == "Crown" }
        // The sticker joins the cut-out as a second normal layer.
        await(20_000, 50) { canvas.allNormalLayer.size == 2 }

        // Text: added through the text input screen; undo takes it away, redo brings it back.
        tabs.getTitleView(3).clickable().performClick()
        activity.findViewById<View>(R.id.btnAddText).performClick()
        val input = shadow.nextStartedActivityForResult
        assertEquals(DeTextInputActivity::class.java.name, input.intent.component!!.className)
        // The text comes back under EXT_INPUT_CONTENT.
        shadow.receiveResult(input.intent, Activity.RESULT_OK, Intent().putExtra(DeTextInputActivity.EXT_INPUT_CONTENT, "Hello"))
        assertEquals(1, canvas.textLayerCount())
        activity.findViewById<View>(R.id.undoBtn).performClick()
        assertEquals(0, canvas.textLayerCount())
        activity.findViewById<View>(R.id.redoBtn).performClick()
        assertEquals(1, canvas.textLayerCount())

        // Export: the locked items ask for the rewarded ad; once it is watched, the PNG is written with the watermark.
        activity.findViewById<View>(R.id.doneBtn).performClick()
        // Idling lets the dialog opened by the done button appear.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog's tv_ad view starts the rewarded ad, whose Close text is then waited for.
        dialog.findViewById<View>(R.id.tv_ad).performClick()
        await(20_000, 50) { activity.window.decorView.all().any { it is TextView && it.text == "Close" } }
        activity.window.decorView.all().first { it is TextView && it.text == "Close" }.performClick()
        val results = File(activity.cacheDir, "davinci/result")
        // A showing AlertDialog marks that export has finished, and the result folder then holds
        // exactly one file.
        await(20_000, 50) { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.isShowing == true }
        val out = BitmapFactory.decodeFile(results.listFiles()!!.single().path)
        // The export is 240 by 320 px.
        assertEquals(240 to 320, out.width to out.height)
        assertTrue(Color.red(out.getPixel(out.width - 1, out.height - 1)) < 100)
        // On the bottom row, the corner pixel must carry little red, while the pixel 80 px to its
        // left must carry much red.
        assertTrue(Color.red(out.getPixel(out.width - 80, out.height - 1)) > 200)
    }

    @Test
    fun membersHaveLockedItemsWithoutTheRewardedAd() {
        // A static flag on the login binder. The finally block resets it so later tests see a
        // non-member.
        `LoginService$$AxisBinder`.member = true
        try {
            val activity = Robolectric.buildActivity(DavinciEditorActivity::class.java).setup().get()
            var unlocked = false
            // For a member the callback runs before executeWithCallback returns, with no ad shown.
            DavinciRegistry.getAd()!!.executeWithCallback(activity) { unlocked = true }
            assertTrue(unlocked)
            assertTrue(activity.window.decorView.all().none { it is TextView && it.text == "Close" })
        } finally {
            `LoginService$$AxisBinder`.member = false
        }
    }
}
