package com.ai.fly.biz.material.edit.localvideoedit.ad

import ads.decor
import ads.findText
import ads.idle
import ads.startAds
import android.view.View
import com.ai.fly.R
import com.ai.fly.base.service.StandInRule
import com.ai.fly.base.service.await
import com.ai.material.videoeditor3.openTemplate
import com.ai.material.videoeditor3.typeText
import com.ai.material.videoeditor3.ui.playerview.VideoPlayerFragment
import com.yy.skymedia.SkyApi
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A non-member's watermark button shows a rewarded ad; watched to its close, the next export has no watermark; skipped, it keeps it. */
@RunWith(RobolectricTestRunner::class)
class WatermarkAdHandleTest {
    @get:Rule val standIn = StandInRule()

    /** Watches the ad from the editor's watermark button to [button], then exports; the watermarks of the export. */
    private fun exportAfterAd(button: String): Int {
        startAds()
        val editor = openTemplate("tpl_text_01")
        typeText(editor, "Anna")
        val player = editor.editor!!.childFragmentManager.findFragmentByTag("video_player_fragment") as VideoPlayerFragment
        player.view!!.findViewById<View>(com.ai.material.videoeditor3.R.id.watermarkLayout).performClick()
        idle()
        findText(decor(editor), button)!!.performClick()
        idle()
        editor.findViewById<View>(R.id.material_edit_export).performClick()
        await { editor.exportedFile != null }
        return player.getTimeline().skyTimeline.exportedEffects.count { it.effectClassName == SkyApi.OrangeEffectClassName && it.name == null }
    }

    @Test
    fun watchedAdFreesTheNextExportOfItsWatermark() = assertEquals(0, exportAfterAd("Close"))

    @Test
    fun skippedAdKeepsTheWatermark() = assertEquals(1, exportAfterAd("Skip"))
}
