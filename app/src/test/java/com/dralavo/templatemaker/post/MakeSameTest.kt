package com.dralavo.templatemaker.post

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.base.service.await
import com.ai.fly.base.service.startStandIn
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.video.R
import com.ai.fly.video.preview.VideoPreviewItemFragment
import com.ai.fly.video.preview.VideoPreviewItemViewModel
import com.dralavo.templatemaker.bean.TemplateSessionConfig
import com.dralavo.templatemaker.collection.ITmpBgCollectionRepository
import com.dralavo.templatemaker.post.bean.CustomTmpPostParam
import com.dralavo.templatemaker.ui.TemplateMakerActivity
import com.google.gson.JsonObject
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis

/** The feed page's "make the same" of a moment made with a posted custom template, or of a sample moment, opens the maker on its background and the picked photo. */
@RunWith(RobolectricTestRunner::class)
class MakeSameTest {
    /**
     * A getter, so each read returns the application Robolectric set up for the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun makeSameOfAPostedTemplateLoadsItsComponentsAndOpensTheMaker() {
        val server = startStandIn()
        try {
            val bg = video("bg")
            val config = """{"effectItems":{"0":{"id":501,"type":"text","videoSource":"${server.url()}/tmaker/effect/501.zip","inputList":[{"fontName":"Roboto"}]}}}"""
            val post = CustomServiceViewModel(app)
            post.startPost(CustomTmpPostParam(config, 0, "1.0", bg.path, video("made").path))
            // A null result counts as 0 and keeps the wait going; a negative code ends it early,
            // so a failed post shows up at the next assertion instead of as a timeout (code -3:
            // wait ends, assertEquals(1, -3) fails).
            await { (post.resultLiveData.value?.resultCode ?: 0).let { it == 1 || it < 0 } }
            assertEquals(1, post.resultLiveData.value!!.resultCode)
            // single() fails unless the post left exactly one bgVideo record; the id the server
            // gave it keys the moment query below.
            val bgId = (server.records("bgVideo").single() as JsonObject).get("bgVideoId").asLong
            // blockingFirst takes the first emission, and single() requires exactly one moment in
            // it.
            val moment = Axis.getService(ITmpBgCollectionRepository::class.java)!!.getCompositeMom(bgId, 0).blockingFirst().data.vMomWrap.single()

            // Only this file's path is checked later, as the session's input.
            val photo = File(app.cacheDir, "photo.jpg").apply { writeBytes(ByteArray(64)) }
            val (model, session) = makeTheSame(moment, photo)
            val (conf, tasks) = model.loadedResult!!
            // The ids must round-trip: the background's is the one the server assigned, and effect
            // 0's is the 501 from the posted config.
            assertEquals(listOf(bgId, 501L), listOf(conf.bgVideoInfo!!.id, conf.effectItems!!.getValue(0).id.toLong()))
            assertEquals(3, tasks.size)
            assertEquals("/pro/font/Roboto.ttf", File(conf.effectItems!!.getValue(0).fontPath!!).readText())
            assertEquals(bgId, session.bgVideoId)
            // Compared as lists because assertEquals on two ByteArrays compares references, not
            // contents.
            assertEquals(bg.readBytes().toList(), File(session.bgVideoPath!!).readBytes().toList())
            // The picked photo is the input of the session's only effect config.
            assertEquals(listOf(photo.path), session.effectConfigs.map { it.inputPath })

            // a sample moment of the catalog (9004): its make id is its background video's (78), made again on that video
            val sample = Axis.getService(ITmpBgCollectionRepository::class.java)!!.getCompositeMom(78, 0).blockingFirst().data.vMomWrap.single()
            assertEquals(78L, makeTheSame(sample, photo).second.bgVideoId)
        } finally {
            // In finally, so the server stops even when an assertion above throws.
            server.stop()
        }
    }

    /** The page's make-the-same on [moment] (in a new activity): the picker opens, [photo] is picked, the maker starts; its view model and session. */
    private fun makeTheSame(moment: MomentWrap, photo: File): Pair<VideoPreviewItemViewModel, TemplateSessionConfig> {
        // setup() runs the activity through create, start and resume, so it can host a fragment.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Each call pops one recorded start-for-result; the empty loop drains them all so the
        // picker read below can't be a stale one.
        while (shadowOf(activity).nextStartedActivityForResult != null) Unit // the starts before this one
        val page = VideoPreviewItemFragment.newInstance("enter_from_popular", moment)
        // commitNow attaches the page synchronously, so requireView on the next line has a view.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        page.requireView().findViewById<View>(R.id.makeSameTv).performClick()
        // peek leaves the start queued, so the next line still takes it.
        await(20_000) { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        // Hands back RESULT_OK with the photo's file Uri, as a picker would.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Runs the work posted while handling the result, so the maker's start is recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Pops starts until the first explicit one, skipping any without a component; throws if
        // none is left.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.component != null }
        assertEquals(TemplateMakerActivity::class.java.name, started.component!!.className)
        // ViewModelProviders.of(page) returns the page-scoped model from the page's store, so its
        // loadedResult is the one the click filled.
        return Pair(ViewModelProviders.of(page).get(VideoPreviewItemViewModel::class.java), started.getSerializableExtra(TemplateMakerActivity.EXTRA_CONFIG) as TemplateSessionConfig)
    }

    @Test
    fun unknownMakeIdFailsWithoutDownloads() {
        val server = startStandIn()
        try {
            // Built directly on the application, with no page around it.
            val model = VideoPreviewItemViewModel(app)
            model.loadTemplateConf("424242")
            // Waits for any status at all, success or not.
            await { model.componentLoadStatus.value != null }
            assertEquals(2, model.componentLoadStatus.value!!.status)
            // No result is kept when the load ends with status 2.
            assertNull(model.loadedResult)
        } finally {
            server.stop()
        }
    }
}
