/*
 * Uploads a device track from the music store's local page and checks that IUploadedMusicService
 * then lists it. StandInRule supplies the server, whose recorded postMusic requests show what was
 * sent. The track comes from the deviceMusic and wav helpers and is 20 s long, above the 15 s the
 * store is opened with. The test waits on the service and on the upload list rather than on fixed
 * delays.
 */
package com.bi.musicstorewrapper

import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.base.service.StandInRule
import com.ai.fly.base.service.await
import com.bi.musicstore.R
import com.bi.musicstore.deviceMusic
import com.bi.musicstore.music.ui.MusicStoreActivity
import com.bi.musicstore.music.ui.adapter.LocalMusicUploadAdapter
import com.bi.musicstore.wav
import com.google.gson.JsonObject
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis

@RunWith(RobolectricTestRunner::class)
class UploadedMusicTest {
    @get:Rule val standIn = StandInRule()

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun aTrackUploadedFromTheStoresLocalPageIsListedAmongTheUploadedOnes() {
        // Maps .wav to audio/wav so that a MIME lookup by the file's extension finds a type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("wav", "audio/wav")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val song = wav(File(host.filesDir, "mine.wav"), 20)
        deviceMusic(song to 20)
        Axis.getService(IMusicStoreService::class.java)!!.start(host, 15, null, 11)
        val store = Robolectric.buildActivity(MusicStoreActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().get()

        // the local page lists the track, and again below with its upload button
        val uploads = { views(store.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { it.adapter is LocalMusicUploadAdapter } }
        // The upload list fills asynchronously, and its first row must be bound before its button
        // can be pressed.
        await { uploads()?.findViewHolderForAdapterPosition(0) != null }
        uploads()!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.uploadBt).performClick()
        await { Axis.getService(IUploadedMusicService::class.java)!!.getAllMusicList().isNotEmpty() }

        // The single postMusic request carried the file name without its extension as sName.
        assertEquals("mine", (standIn.server.records("postMusic").single() as JsonObject)["sName"].asString)
        val listed = Axis.getService(IUploadedMusicService::class.java)!!.getAllMusicList().single()
        assertEquals("mine", listed.name)
        assertEquals(song.path, listed.musicPath)
        // The listed track's URL points at the test server.
        assertTrue(listed.musicUrl!!.startsWith(standIn.server.url()))
        // Once uploaded, the track leaves the upload list.
        await { (uploads()!!.adapter as LocalMusicUploadAdapter).data.isEmpty() }
    }
}
