/*
 * Checks MusicEditViewModel against the server started by startStandIn. Once the tab list and
 * music list load, the test compares the tab names and the featured list, then changeTab switches
 * the music list to the Pop category. setUp and tearDown start and stop that server for each test
 * and clear HostInterceptor's server property.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import com.ai.fly.base.service.await
import com.ai.fly.base.service.startStandIn
import android.os.Looper
import com.yy.mobile.http.HostInterceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** The editor's music panel lists the store's categories as tabs and each tab's music, through IMusicStoreService. */
@RunWith(RobolectricTestRunner::class)
class MusicEditViewModelTest {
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
    fun panelListsTabsAndTheMusicOfEachTab() {
        val model = MusicEditViewModel()
        // Both lists load asynchronously, and the wait needs more than one tab and more than one
        // track.
        await { model.getTabsValue().size > 1 && (model.musicList.value?.size ?: 0) > 1 }
        // The first tab has no name, and the others carry the store's category names.
        assertEquals(listOf(null, "Pop", "Piano", "Happy"), model.getTabsValue().map { it.name })
        // the "no music" item leads the featured list
        val featured = model.musicList.value!!
        assertEquals(-100L, featured[0].id)
        // The leading item with id -100 is counted in these 11 entries.
        assertEquals(11, featured.size)

        model.changeTab(model.getTabsValue().first { it.name == "Pop" }.id)
        await { model.musicList.value?.isNotEmpty() == true }
        assertEquals(listOf("Sunny Morning", "City Lights", "Night Drive", "Summer Road"), model.musicList.value!!.map { it.name })
    }

}
