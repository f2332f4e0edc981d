package com.ai.material.pro

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.base.service.await
import com.ai.material.videoeditor3.openTemplate
import com.ai.fly.base.service.startStandIn
import com.ai.material.pro.bean.ProMaterialPostParam
import com.ai.material.pro.post.ProEditResultActivity
import com.ai.material.pro.ui.ProVideoEditActivity
import com.ai.material.pro.ui.ProVideoEditFragment
import com.ai.material.pro.ui.panel.ProEffectMainFragment
import com.ai.material.proeditor.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import standin.StandInServer

/** The pro editor, opened from the template editor through VideoEditorBridge, on the stand-in server's effects. */
@RunWith(RobolectricTestRunner::class)
class ProEditorTest {
    /**
     * Set inside openProEditor, so each test must call it before tearDown stops the server.
     */
    private lateinit var server: StandInServer

    @After
    fun tearDown() = server.stop()

    /** Opens tpl_text_01 in the template editor, then its "pro edit" entry; the pro screen with its effect list loaded. */
    private fun openProEditor(): Pair<ProVideoEditActivity, ProVideoEditFragment> {
        server = startStandIn()
        val editor = openTemplate("tpl_text_01")
        // The pro edit opens only once the template's inputs are filled.
        val input = editor.editor!!.inputFragment!!.view!!.findViewById<ViewGroup>(com.ai.material.videoeditor3.R.id.input_container).getChildAt(0)
        input.findViewById<View>(com.ai.material.videoeditor3.R.id.value_et).performClick()
        // Answers the input screen the click started with CONTENT set to Anna, as if the user had
        // typed it.
        shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("CONTENT", "Anna"))
        // The answer is written to text0.txt in the template folder, but not within this call.
        await { File(editor.templateDir, "text0.txt").readText() == "Anna" }
        editor.editor!!.inputFragment!!.view!!.findViewById<View>(com.ai.material.videoeditor3.R.id.pro_edit_entry).performClick()
        // Skips other activities started for a result and takes the first ProVideoEditActivity.
        val started = generateSequence { shadowOf(editor).nextStartedActivityForResult }
            .first { it.intent.component?.className == ProVideoEditActivity::class.java.name }
        val pro = Robolectric.buildActivity(ProVideoEditActivity::class.java, started.intent).setup().get()
        // The pro screen's fragment is found under pro_edit_fragment.
        return pro to pro.supportFragmentManager.findFragmentById(R.id.pro_edit_fragment) as ProVideoEditFragment
    }

    private fun effectList(edit: ProVideoEditFragment): RecyclerView {
        val effects = edit.panel.childFragmentManager.findFragmentById(R.id.effect_fragment) as ProEffectMainFragment
        // Three category tabs must be built before the list is read.
        await { effects.view!!.findViewById<LinearLayout>(R.id.cateTabs).childCount == 3 }
        val list = effects.view!!.findViewById<RecyclerView>(R.id.effectRv)
        // Exactly two effects, with position 1 laid out so both rows can be clicked.
        await { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        return list
    }

    /**
     * Names of the timeline's effects that start with pro_track; effects without a name are
     * dropped.
     */
    private fun proEffects(edit: ProVideoEditFragment) =
        edit.player.getTimeline().skyTimeline.effects.mapNotNull { it.name }.filter { it.startsWith("pro_track") }

    @Test
    fun addsAServerEffectExportsAndPostsTheEdit() {
        val (pro, edit) = openProEditor()
        effectList(edit).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The effect reaches the timeline on a worker thread before the fragment pushes it into the undo history.
        await { proEffects(edit).size == 1 && edit.player.rebackList.canUndo() }
        edit.view!!.findViewById<View>(R.id.undoBtn).performClick()
        // Undo must remove the only added effect.
        assertEquals(emptyList<String>(), proEffects(edit))
        edit.view!!.findViewById<View>(R.id.redoBtn).performClick()
        assertEquals(1, proEffects(edit).size)

        edit.view!!.findViewById<View>(R.id.exportBtn).performClick()
        var result: Intent? = null
        // result keeps its first match across polls; intents for other activities are consumed and
        // dropped.
        await { result = result ?: shadowOf(pro).nextStartedActivity?.takeIf { it.component?.className == ProEditResultActivity::class.java.name }; result != null }
        assertEquals(ProEditResultActivity::class.java.name, result!!.component?.className)
        // The exported video path travels in the serialized post parameter.
        val video = (result!!.getSerializableExtra("pro_material_post_param") as ProMaterialPostParam).effectResultVideoPath!!
        // Registers the exported file's size (64 by 64), its 2000 ms duration and a frame at
        // 1,000,000 µs for the post screen to read through the metadata retriever.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64")
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64")
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
        ShadowMediaMetadataRetriever.addFrame(video, 1_000_000L, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888))
        val post = Robolectric.buildActivity(ProEditResultActivity::class.java, result).setup().get()
        // Waits until the post screen reports it is done.
        await { post.findViewById<TextView>(R.id.resultTv).text == post.getString(R.string.material_pro_post_done) }
        // The single postUserMakeEffect record is read as a form map.
        val form = server.records("postUserMakeEffect").single() as Map<*, *>
        assertEquals("tpl_text_01", form["bi_id"])
        // The config sent must contain 301.
        assertTrue((form["config"] as String).contains("301"))
    }

    @Test
    fun undoAndRedoWalkTheEditHistory() {
        val (_, edit) = openProEditor()
        val list = effectList(edit)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        await { proEffects(edit).size == 1 }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        await { proEffects(edit).size == 2 }
        val undo = edit.view!!.findViewById<View>(R.id.undoBtn)
        val redo = edit.view!!.findViewById<View>(R.id.redoBtn)
        // With two steps, one undo leaves one effect.
        undo.performClick()
        assertEquals(1, proEffects(edit).size)
        // The extra undo past the start changes nothing and leaves zero effects.
        undo.performClick()
        undo.performClick()
        assertEquals(0, proEffects(edit).size)
        // Three redos for two steps bring both effects back, and no more than two.
        redo.performClick()
        redo.performClick()
        redo.performClick()
        assertEquals(2, proEffects(edit).size)
        // Giving up the work must clear every pro effect from the timeline.
        edit.player.giveupWork()
        assertEquals(0, proEffects(edit).size)
    }
}
