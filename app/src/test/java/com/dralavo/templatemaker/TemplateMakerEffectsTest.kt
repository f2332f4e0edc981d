/*
 * Tests the maker's downloads and effect panels against the server from startStandIn. The first
 * test hands ComponentDownloadService three tasks, one each for a background video, an effect zip
 * and a font, and checks where each file lands and what it holds. The second opens
 * TemplateMakerActivity, waits for its text and sticker panels, pages the text list, downloads an
 * item by tapping it, then taps downloaded items to add them to the preview's filter group and the
 * adjust view. The third checks that a font lookup keeps one slot per requested name, in order.
 */
package com.dralavo.templatemaker

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.base.service.await
import com.ai.fly.base.service.startStandIn
import com.dralavo.templatemaker.bean.EffectItem
import com.dralavo.templatemaker.bean.TemplateSessionConfig
import com.dralavo.templatemaker.bean.TmpBgVideo
import com.dralavo.templatemaker.download.ComponentDownloadService
import com.dralavo.templatemaker.font.FontManger
import com.dralavo.templatemaker.post.video
import com.dralavo.templatemaker.ui.TemplateMakerActivity
import com.dralavo.templatemaker.ui.TemplateMakerViewModel
import com.dralavo.templatemaker.ui.editpanel.preview.TmVideoPlayerFragment
import com.dralavo.templatemaker.ui.effectpanel.TmEffectItemFragment
import component.ComponentListener
import component.ComponentTask
import java.io.File
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tasks.EffectItemTask
import tasks.FontItemTask
import tasks.TmpBgVideoTask
import tv.athena.core.axis.Axis

/** The component downloads (background video, effect zip, font) and the maker's effect panel (pages, download states). */
@RunWith(RobolectricTestRunner::class)
class TemplateMakerEffectsTest {

    @Test
    fun downloadsBackgroundVideoEffectZipAndFont() {
        val server = startStandIn()
        try {
            // The effect names one input font, Sans1; fontUrl below gives the font task a URL to
            // fetch.
            val effect = EffectItem(id = 401, videoSource = server.url() + "/tmaker/effect/401.zip", inputList = listOf(EffectItem.Input("Sans1")))
            effect.fontUrl = server.url() + "/pro/font/Sans1.ttf"
            val tasks = listOf(TmpBgVideoTask(TmpBgVideo(id = 9001, url = server.url() + "/davinci/video/9001.mp4")), EffectItemTask(effect), FontItemTask(effect))
            val service = Axis.getService(ComponentDownloadService::class.java)!!
            val root = File(RuntimeEnvironment.getApplication().cacheDir, "components")
            // Downloads go under this root; the finally block sets it back to null so it does not
            // carry into other tests.
            service.setDefaultSaveRootPath(root.path)
            // Set only by onSuccess; onFailure throws an AssertionError carrying the error rather
            // than leaving done null.
            var done: List<ComponentTask<*>>? = null
            service.startTask(tasks, object : ComponentListener<List<ComponentTask<*>>> {
                override fun onStart(param: Any?, tasks: List<ComponentTask<*>>?) {}
                override fun onSuccess(param: Any?, tasks: List<ComponentTask<*>>?) { done = tasks }
                override fun onFailure(param: Any?, componentResFileBeans: List<ComponentTask<*>>?, error: Throwable?) = throw AssertionError(error)
                override fun onLoading(param: Any?, componentResFileBeans: List<ComponentTask<*>>?, progress: Float) {}
            })
            await { done != null }
            assertEquals(3, done!!.size)
            // The video and the effect zip land directly in the root; the font's folder is not
            // checked.
            assertEquals(listOf(root, root), tasks.take(2).map { File(it.getPath()!!).parentFile })
            // 4096 bytes is the length the test expects for the served background video.
            assertEquals(4096L, File(tasks[0].getPath()!!).length())
            // The zip's first entry is expected to be effect0.ofeffect.
            assertEquals("effect0.ofeffect", ZipFile(tasks[1].getPath()!!).use { it.entries().nextElement().name })
            // The font file's text is expected to equal its own request path.
            assertEquals("/pro/font/Sans1.ttf", File(tasks[2].getPath()!!).readText())
        } finally {
            Axis.getService(ComponentDownloadService::class.java)!!.setDefaultSaveRootPath(null)
            server.stop()
        }
    }

    @Test
    fun effectPanelPagesDownloadsAndAddsPickedEffectsToThePreview() {
        val server = startStandIn()
        try {
            val config = TemplateSessionConfig.Builder(77, video("bg").path).build()
            val intent = Intent(RuntimeEnvironment.getApplication(), TemplateMakerActivity::class.java).putExtra(TemplateMakerActivity.EXTRA_CONFIG, config)
            val activity = Robolectric.buildActivity(TemplateMakerActivity::class.java, intent).setup().get()
            // Finds a panel among the activity's fragments by its view model's effType; null until
            // that panel is added.
            fun panel(type: String) = activity.supportFragmentManager.fragments.firstOrNull { it is TmEffectItemFragment && it.viewModel.effType == type } as TmEffectItemFragment?
            await { panel("text") != null && panel("sticker") != null }
            val fragment = panel("text")!!
            val list = fragment.requireView() as RecyclerView
            // The first page holds 15 items, and a bound first row shows the list has laid out.
            await { list.adapter!!.itemCount == 15 && list.findViewHolderForAdapterPosition(0) != null }
            // Scrolling to the last item of the page loads page 2, taking the count from 15 to 17.
            list.scrollToPosition(14)
            await { fragment.viewModel.pageNum == 2 && list.adapter!!.itemCount == 17 }
            // Ids 501 to 517 in order: the second page is appended after the first.
            assertEquals((501..517).toList(), fragment.viewModel.getCurEffectList().map { it.id })

            val item = fragment.viewModel.getCurEffectList().first()
            // An item starts with both status and fontStatus at -1.
            assertEquals(-1 to -1, item.status to item.fontStatus)
            val seen = ArrayList<Pair<Int, Int>>()
            // Records each status pair published for this exact instance, using identity, to see
            // which states the download passes through.
            fragment.viewModel.effectUpdate.observeForever { if (it === item) seen.add(it.status to it.fontStatus) }
            list.scrollToPosition(0)
            await { list.findViewHolderForAdapterPosition(0) != null }
            // Tapping an item not yet downloaded starts fetching its effect zip and its font.
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            await { item.status == 1 && item.fontStatus == 1 }
            // Both statuses pass through 0 then 1; fontStatus values below 0 are dropped so an
            // update still carrying -1 does not count.
            assertEquals(listOf(0, 1), seen.map { it.first }.distinct())
            assertEquals(listOf(0, 1), seen.map { it.second }.filter { it >= 0 }.distinct())
            // Once both statuses are 1, both paths point at existing files.
            assertEquals(true, File(item.effectZipPath!!).isFile && File(item.fontPath!!).isFile)

            // A downloaded text and sticker, tapped, join the preview's filter group and the adjust view.
            val group = (activity.preview.childFragmentManager.findFragmentById(R.id.tmVideoPlayerFragment) as TmVideoPlayerFragment).vFilterGroup
            // Waits until the activity's TemplateMakerViewModel has published its effects before
            // tapping again.
            await { ViewModelProvider(activity).get(TemplateMakerViewModel::class.java).effects.value != null }
            // Tapping the now downloaded text item adds it to the preview.
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val stickers = panel("sticker")!!
            val stickerList = stickers.requireView() as RecyclerView
            await { stickerList.findViewHolderForAdapterPosition(0) != null }
            // The first tap on the sticker downloads it; after both statuses reach 1, a second tap
            // adds it.
            stickerList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val sticker = stickers.viewModel.getCurEffectList().first()
            await { sticker.status == 1 && sticker.fontStatus == 1 }
            stickerList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            // Filters are kept in tap order, text then sticker, each pointing at its effect zip.
            assertEquals(listOf(item.effectZipPath, sticker.effectZipPath), group.filterIds.map { group.getFilter(it) })
            // The adjust view selects the filter added last.
            assertEquals(group.filterIds.last(), activity.adjust.getSelectedWrapper()!!.effectId)
            assertEquals(true, group.filterIds.all { group.getFilterConf(it) != null })
        } finally {
            server.stop()
        }
    }

    @Test
    fun fontUrlsKeepTheirPlaceWhenOneIsUnknown() {
        val server = startStandIn()
        try {
            // Nope is unknown, so its slot stays with a null path and the results still line up
            // with the names.
            val fonts = FontManger.getFontUrlByName(listOf("Nope", "Roboto"))!!.blockingFirst()
            assertEquals(listOf(null, server.url() + "/pro/font/Roboto.ttf"), fonts.map { it.fontPath })
        } finally {
            server.stop()
        }
    }
}
