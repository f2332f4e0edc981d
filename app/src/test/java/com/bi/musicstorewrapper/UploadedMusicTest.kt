package com.bi.musicstorewrapper

import com.ai.fly.base.service.startStandIn
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.ui.repo.MusicStoreRepository
import com.bi.musicstore.wav
import com.google.gson.JsonObject
import com.yy.mobile.http.HostInterceptor
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer
import tv.athena.core.axis.Axis

@RunWith(RobolectricTestRunner::class)
class UploadedMusicTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startStandIn()
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(HostInterceptor.SERVER_PROPERTY)
    }

    @Test
    fun uploadedMusicIsPostedThenSavedAndListed() {
        Axis.getService(IMusicStoreService::class.java)!!
        val app = RuntimeEnvironment.getApplication()
        val song = MusicItem().apply {
            name = "My Song"
            singer = "Me"
            musicDuration = 4
            musicPath = wav(File(app.filesDir, "my.wav"), 4).path
        }
        // the file went up before (the upload service gave this URL); posting saves it
        val url = server.url() + "/mvbit-upload/upload/my.wav"
        val posted = runBlocking { MusicStoreRepository().postMusic(song, url) }!!
        assertEquals(0, posted.code)
        assertEquals(100001L, posted.data!!.musicId)

        assertEquals("My Song", (server.records("postMusic").single() as JsonObject)["sName"].asString)
        val listed = Axis.getService(IUploadedMusicService::class.java)!!.getAllMusicList().single()
        assertEquals("My Song", listed.name)
        assertEquals(song.musicPath, listed.musicPath)
        assertEquals(url, listed.musicUrl)
        assertEquals(4L, listed.musicDuration)
    }
}
