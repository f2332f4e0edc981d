package com.dralavo.templatemaker.post

import androidx.fragment.app.FragmentActivity
import com.ai.fly.base.service.await
import com.ai.fly.base.service.startStandIn
import com.ai.fly.video.preview.VideoPreviewItemViewModel
import com.dralavo.templatemaker.TemplateService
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

/** V1 with V5: the feed's "make the same" of a moment made with a posted custom template opens the maker on its background. */
@RunWith(RobolectricTestRunner::class)
class MakeSameTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun makeSameOfAPostedTemplateLoadsItsComponentsAndOpensTheMaker() {
        val server = startStandIn()
        try {
            val bg = video("bg")
            val config = """{"effectItems":{"0":{"id":501,"type":"text","videoSource":"${server.url()}/tmaker/effect/501.zip","inputList":[{"fontName":"Roboto"}]}}}"""
            val post = CustomServiceViewModel(app)
            post.startPost(CustomTmpPostParam(config, 0, "1.0", bg.path, video("made").path))
            await { (post.resultLiveData.value?.resultCode ?: 0).let { it == 1 || it < 0 } }
            assertEquals(1, post.resultLiveData.value!!.resultCode)
            val bgId = (server.records("bgVideo").single() as JsonObject).get("bgVideoId").asLong
            val moment = Axis.getService(ITmpBgCollectionRepository::class.java)!!.getCompositeMom(bgId, 0).blockingFirst().data.vMomWrap.single()

            val model = VideoPreviewItemViewModel(app).apply { setMoment(moment) }
            model.loadTemplateConf(moment.sMaterialId)
            await(20_000) { model.componentLoadStatus.value?.status.let { it == 0 || it == 2 } }
            val (conf, tasks) = model.loadedResult!!
            assertEquals(listOf(bgId, 501L), listOf(conf.bgVideoInfo!!.id, conf.effectItems!!.getValue(0).id.toLong()))
            assertEquals(3, tasks.size)
            assertEquals("/pro/font/Roboto.ttf", File(conf.effectItems!!.getValue(0).fontPath!!).readText())

            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            Axis.getService(TemplateService::class.java)!!.launchTemplateMakerWithSame(activity, conf, tasks, emptyList())
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(TemplateMakerActivity::class.java.name, started.component!!.className)
            val session = started.getSerializableExtra(TemplateMakerActivity.EXTRA_CONFIG) as TemplateSessionConfig
            assertEquals(bgId, session.bgVideoId)
            assertEquals(bg.readBytes().toList(), File(session.bgVideoPath!!).readBytes().toList())
        } finally {
            server.stop()
        }
    }

    @Test
    fun unknownMakeIdFailsWithoutDownloads() {
        val server = startStandIn()
        try {
            val model = VideoPreviewItemViewModel(app)
            model.loadTemplateConf("424242")
            await { model.componentLoadStatus.value != null }
            assertEquals(2, model.componentLoadStatus.value!!.status)
            assertNull(model.loadedResult)
        } finally {
            server.stop()
        }
    }
}
