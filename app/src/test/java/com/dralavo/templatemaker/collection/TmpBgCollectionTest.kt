/*
 * Opens TmpBgCollectionActivity for background video 77 as a host would, then loads two pages of
 * moments. It then runs make: it grants the storage permission, answers the media pick with a
 * small file and reads the config sent to the maker. The activity is built from the intent the
 * host started for result, so its extras are exactly those start packed.
 */
package com.dralavo.templatemaker.collection

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.base.service.await
import com.ai.fly.base.service.startStandIn
import com.dralavo.templatemaker.R
import com.dralavo.templatemaker.bean.TemplateSessionConfig
import com.dralavo.templatemaker.bean.TmpBgVideo
import com.dralavo.templatemaker.ui.TemplateMakerActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The collection lists and pages the moments made with a background video; "make" downloads it, picks media and opens the maker. */
@RunWith(RobolectricTestRunner::class)
class TmpBgCollectionTest {

    @Test
    fun collectionPagesAndMakes() {
        val server = startStandIn()
        try {
            val host = Robolectric.buildActivity(Activity::class.java).setup().get()
            TmpBgCollectionActivity.start(host, "3", TmpBgVideo(77, server.url() + "/davinci/video/77.mp4", "Beach", 9000))
            val activity = Robolectric.buildActivity(TmpBgCollectionActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().get()
            val adapter = activity.findViewById<RecyclerView>(R.id.contentRecyclerView).adapter as TmpBgCollectionAdapter
            await { adapter.data.size == 2 }
            // loadMoreToLoading asks for the next page without scrolling, taking 2 items to 3.
            adapter.loadMoreModule.loadMoreToLoading()
            await { adapter.data.size == 3 }
            assertEquals(listOf(9001L, 9002L, 9003L), adapter.data.map { it.lMomId })

            // Granted before the tap, so make can write the background to storage.
            shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            activity.findViewById<View>(R.id.makeBgIv).performClick()
            // The pick starts asynchronously; peek leaves it queued until it is taken below.
            await { shadowOf(activity).peekNextStartedActivityForResult() != null }
            val pick = shadowOf(activity).nextStartedActivityForResult
            // The request code the pick is expected to use.
            assertEquals(662, pick.requestCode)
            val picked = File(activity.cacheDir, "me.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
            // The maker is started for result with the session config.
            val config = shadowOf(activity).nextStartedActivityForResult.intent.getSerializableExtra(TemplateMakerActivity.EXTRA_CONFIG) as TemplateSessionConfig
            assertEquals(77L, config.bgVideoId)
            // The background was downloaded: its local file is 4096 bytes.
            assertEquals(4096L, File(config.bgVideoPath!!).length())
            assertEquals(picked.path, config.effectConfigs.single().inputPath)
        } finally {
            server.stop()
        }
    }
}
