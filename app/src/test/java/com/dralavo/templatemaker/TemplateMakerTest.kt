/*
 * Checks three entry points against the server from startStandIn: paging
 * ITmpBgCollectionRepository for background 77, opening the background category screen through
 * MaterialComponentService, and starting the maker through TemplateMakerLauncher. The started
 * intents are read from the host's shadow, not run.
 */
package com.dralavo.templatemaker

import android.app.Activity
import com.ai.fly.base.service.startStandIn
import com.dralavo.templatemaker.bean.EffectConfig
import com.dralavo.templatemaker.bean.TemplateSessionConfig
import com.dralavo.templatemaker.bgcategory.TmpBgCategoryActivity
import com.dralavo.templatemaker.collection.ITmpBgCollectionRepository
import com.dralavo.templatemaker.ui.TemplateMakerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis

/** The background collection pages the moments made with a template; the Me page's entry and the maker's launcher open their screens. */
@RunWith(RobolectricTestRunner::class)
class TemplateMakerTest {

    @Test
    fun collectionPagesAndScreensOpen() {
        val server = startStandIn()
        try {
            val repository = Axis.getService(ITmpBgCollectionRepository::class.java)!!
            // Cursor 0 asks for the first page; its lNextId is the cursor for the next.
            val first = repository.getCompositeMom(77, 0).blockingFirst().data
            assertEquals(listOf(9001L, 9002L), first.vMomWrap.map { it.lMomId })
            val second = repository.getCompositeMom(77, first.lNextId).blockingFirst().data
            assertEquals(listOf(9003L), second.vMomWrap.map { it.lMomId })
            // After the last page, holding 9003 alone, lNextId is -1.
            assertEquals(-1L, second.lNextId)

            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            Axis.getService(MaterialComponentService::class.java)!!.launchTmpBgCategoryActivity(activity)
            assertEquals(TmpBgCategoryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

            val config = TemplateSessionConfig.Builder(77, "/bg/77.mp4")
                .addEffectConfig(EffectConfig.Builder().setInputPath("/pic/me.jpg").setInputType(1).build()).build()
            TemplateMakerLauncher.start(activity, config)
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(TemplateMakerActivity::class.java.name, started.component!!.className)
            // The config travels as a Serializable extra under EXTRA_CONFIG, and its single effect
            // keeps its input path.
            val sent = started.getSerializableExtra(TemplateMakerActivity.EXTRA_CONFIG) as TemplateSessionConfig
            assertEquals("/pic/me.jpg", sent.effectConfigs.single().inputPath)
        } finally {
            server.stop()
        }
    }
}
