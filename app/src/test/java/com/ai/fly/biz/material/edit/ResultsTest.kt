package com.ai.fly.biz.material.edit

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import com.ai.fly.base.service.await
import com.ai.fly.common.mvvm.LoadState
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.commonutil.system.RuntimeContext
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.util.RuntimeInfo

/** T4: the Instagram export writes the marked copy of a made video. */
@RunWith(RobolectricTestRunner::class)
class ResultsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        RuntimeContext.setContext(app)
        RuntimeInfo.setAppContext(app)
    }

    @Test
    fun instagramExportWritesTheMarkedCopy() {
        val video = File(app.cacheDir, "video_download/made.mp4").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(40_000) { it.toByte() }) }
        val model = MaterialLocalVideoResultViewModel(app)
        model.shareToInstagram(video.path)
        await { model.shareInsStatus.value?.state == LoadState.STATE_SUCCESS }
        val out = File(model.shareInsStatus.value!!.data as String)
        assertEquals(File(video.parentFile, "ins_made.mp4"), out)
        assertArrayEquals(video.readBytes(), out.readBytes())
    }
}
