/*
 * Exercises the music store module under Robolectric. It covers the store activity opened through
 * IMusicStoreService.start, the category and search screens, and a local-music tab fed by a test
 * media provider. It also covers the clip dialog, the scrolling wave, and picking a featured
 * track. Each test gets a fresh server from startStandIn and a FragmentActivity host; tearDown
 * stops the server and clears HostInterceptor's property. The file-level helpers deviceMusic and
 * wav build device tracks and silent WAV files, and UploadedMusicTest uses them as well.
 */
package com.bi.musicstore

import com.ai.fly.base.service.await
import com.ai.fly.base.service.startStandIn
import android.app.Activity
import android.database.MatrixCursor
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.yy.mobile.http.HostInterceptor
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.player.PLAY_STATE_PLAYING
import com.bi.musicstore.music.ui.MusicCategoryActivity
import com.bi.musicstore.music.ui.MusicSearchActivity
import com.bi.musicstore.music.ui.MusicStoreActivity
import com.bi.musicstore.music.ui.OnMusicActionListener
import com.bi.musicstore.music.ui.adapter.LocalMusicAdapter
import com.bi.musicstore.music.ui.adapter.MusicFeaturedAdapter
import com.bi.musicstore.music.ui.widget.MusicCategoryHeaderLayout
import com.bi.musicstore.music.ui.widget.MusicWaveLayout
import com.bi.musicstorewrapper.IMusicStoreService
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.io.File
import java.io.RandomAccessFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import standin.StandInServer
import tv.athena.core.axis.Axis

@RunWith(RobolectricTestRunner::class)
class MusicStoreTest {
    private lateinit var server: StandInServer
    private lateinit var host: FragmentActivity
    /**
     * A getter, so Axis is asked again on each use.
     */
    private val store get() = Axis.getService(IMusicStoreService::class.java)!!

    @Before
    fun setUp() {
        server = startStandIn()
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(HostInterceptor.SERVER_PROPERTY)
    }

    /**
     * Starts the store for 15 s clips with request code 11 and checks that code on the intent the
     * host started for a result. It then builds the store activity from that intent, since
     * Robolectric does not launch it.
     */
    private fun openStore(): MusicStoreActivity {
        store.start(host, 15, null, 11)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(11, started.requestCode)
        return Robolectric.buildActivity(MusicStoreActivity::class.java, started.intent).setup().get()
    }

    /**
     * Returns the first RecyclerView adapter of type A anywhere in the activity's window. It
     * returns null while none is attached yet, which lets await poll it.
     */
    private inline fun <reified A : RecyclerView.Adapter<*>> adapterIn(activity: Activity): A? =
            views(activity.window.decorView).filterIsInstance<RecyclerView>().map { it.adapter }.filterIsInstance<A>().firstOrNull()

    /**
     * A depth-first list of a view and all its descendants, with the view itself first.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun names(adapter: MusicFeaturedAdapter?) = adapter?.data?.map { it.name }

    @Test
    fun storeOpensWithTabsListsFeaturedMusicAndCategoriesAndOpensACategory() {
        val activity = openStore()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        // The Local tab comes before the Featured tab.
        assertEquals(listOf("Local", "Featured"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The featured list shows 10 tracks from the server.
        await { adapterIn<MusicFeaturedAdapter>(activity)?.data?.size == 10 }
        val header = views(activity.window.decorView).filterIsInstance<MusicCategoryHeaderLayout>().single()
        // The category header lists three categories.
        await { header.getItemCount() == 3 }

        // Tapping the Pop label in the header starts MusicCategoryActivity for a result.
        views(header).filterIsInstance<TextView>().first { it.text == "Pop" }.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MusicCategoryActivity::class.java.name, started.intent.component!!.className)
        val category = Robolectric.buildActivity(MusicCategoryActivity::class.java, started.intent).setup().get()
        await { adapterIn<MusicFeaturedAdapter>(category)?.data?.isNotEmpty() == true }
        assertEquals(listOf("Sunny Morning", "City Lights", "Night Drive", "Summer Road"), names(adapterIn(category)))
    }

    @Test
    fun searchFindsMusicByKeywordAndRefusesAnEmptyKeyword() {
        val search = Robolectric.buildActivity(MusicSearchActivity::class.java).setup().get()
        val keyword = search.findViewById<TextView>(R.id.searchEt)
        // An empty keyword must not start a search, so after idling the results stay empty.
        keyword.text = ""
        search.findViewById<View>(R.id.searchView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(adapterIn<MusicFeaturedAdapter>(search)!!.data.isEmpty())

        keyword.text = "kid orbit"
        search.findViewById<View>(R.id.searchView).performClick()
        await { adapterIn<MusicFeaturedAdapter>(search)!!.data.isNotEmpty() }
        // The keyword "kid orbit" is expected to match these two tracks, in this order.
        assertEquals(listOf("Jump Around", "Happy Feet"), names(adapterIn(search)))
    }

    @Test
    fun pullToRefreshWithAnEmptyKeywordEndsTheSpinner() {
        val search = Robolectric.buildActivity(MusicSearchActivity::class.java).setup().get()
        val refresh = search.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        // autoRefresh returns true when a refresh starts. With an empty keyword, the layout must
        // stop refreshing within one second of looper time.
        assertTrue(refresh.autoRefresh())
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertFalse(refresh.isRefreshing)
    }

    @Test
    fun localTabListsTheDevicesMusicWithinTheDurationRange() {
        // Two device tracks of 20 s and 3 s, each backed by a WAV file of matching length.
        deviceMusic(wav(File(host.filesDir, "Long Song.wav"), 20) to 20, wav(File(host.filesDir, "Short.wav"), 3) to 3)

        val activity = openStore()
        await { adapterIn<LocalMusicAdapter>(activity)?.data?.isNotEmpty() == true }
        // the store was opened for 15 s clips: the 3 s track is left out
        assertEquals(listOf("Long Song"), adapterIn<LocalMusicAdapter>(activity)!!.data.map { it.name })
    }

    @Test
    fun clipDialogCropsTheChosenSpanAndReturnsItToTheCaller() {
        // A local 12 s WAV holds 12 × 8000 × 2 = 192 000 data bytes after its 44-byte header.
        val music = MusicItem().apply {
            id = 5
            name = "Mine"
            musicPath = wav(File(host.filesDir, "mine.wav"), 12).path
        }
        var done: MusicItem? = null
        val listener = object : OnMusicActionListener {
            override fun onMusicActionDone(data: MusicItem, startTime: Int, clipDurationS: Int) {
                done = data
            }

            override fun onMusicActionClose(data: MusicItem, clipDurationS: Int) {}
        }
        // Asks for a 5 s clip. true selects a real clip, as opposed to the false case in the next
        // test.
        val dialog = store.getMusicClipComponent(music, 5, listener, true, 0, null)!!
        dialog.show(host.supportFragmentManager, "clip")
        shadowOf(Looper.getMainLooper()).idle()
        // Work posted when the dialog opens gets one second of looper time before Done is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        dialog.requireView().findViewById<View>(R.id.actionBtn).performClick()
        await { done != null }
        // The clip is 5 s of the 8 kHz 16-bit mono source: 44 + 5 × 8000 × 2 = 80 044 bytes.
        assertEquals(44 + 5 * 8000 * 2L, File(done!!.musicClipPath!!).length())
    }

    @Test
    fun clipDialogReportsTheClipsLengthNotTheTracks() {
        val music = MusicItem().apply { id = 6; name = "Mine"; musicPath = wav(File(host.filesDir, "mine.wav"), 12).path }
        // The shadow retriever reports 12 000 ms for the track, so the track's length is known and
        // differs from the 5 s clip.
        ShadowMediaMetadataRetriever.addMetadata(music.musicPath, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000")
        var reported = -1
        val listener = object : OnMusicActionListener {
            override fun onMusicActionDone(data: MusicItem, startTime: Int, clipDurationS: Int) { reported = clipDurationS }
            override fun onMusicActionClose(data: MusicItem, clipDurationS: Int) {}
        }
        val dialog = store.getMusicClipComponent(music, 5, listener, true, 0, null)!!
        dialog.show(host.supportFragmentManager, "clip")
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        dialog.requireView().findViewById<View>(R.id.actionBtn).performClick()
        await { reported != -1 }
        // Done reports the 5 s clip, not the 12 s track.
        assertEquals(5, reported)

        // with no real clip, Done reports the clip's length too, and the caller hears of the dismissal
        reported = -1
        var dismissed = false
        // false asks for no real clip, and the trailing lambda is the dismissal callback.
        val plain = store.getMusicClipComponent(music, 5, listener, false, 0) { dismissed = true }!!
        plain.show(host.supportFragmentManager, "plain")
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        plain.requireView().findViewById<View>(R.id.actionBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(5, reported)
        assertTrue(dismissed)
    }

    @Test
    fun aFlickedWaveReportsTheClipStartWhereItComesToRest() {
        // A 100 px page stands for the 10 s clip over a 60 s track, so each pixel is 100 ms.
        val wave = MusicWaveLayout(host).apply { setOnePageWidth(100); setCutMusicDuring(10); setMusicDuration(60_000) }
        var done = -1
        wave.setOnMusicScrollListener(object : MusicWaveLayout.OnMusicScrollListener {
            override fun onMusicScrollDone(startPositionMs: Int, scrollDurationMs: Int) { done = startPositionMs }
            override fun onMusicScrolling(startPositionMs: Int) {}
        })
        // Laying the wave out at 100 by 50 px gives it a size before the touch events arrive.
        host.setContentView(wave, ViewGroup.LayoutParams(100, 50))
        shadowOf(Looper.getMainLooper()).idle()
        val t = SystemClock.uptimeMillis()
        // A tap at the centre with no movement. The scroll offset is then set directly to stand
        // for the flick's travel.
        wave.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 25f, 0))
        wave.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50f, 25f, 0))
        wave.scrollTo(300, 0) // the flick carries the wave on after the finger lifts
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // 300 px × 100 ms per pixel = 30 000 ms, reported once the scroll comes to rest within the
        // second idled.
        assertEquals(30_000, done)
    }

    @Test
    fun featuredMusicPreviewsFromItsUrlAndIsDownloadedAndClippedWhenUsed() {
        val activity = openStore()
        await { adapterIn<MusicFeaturedAdapter>(activity)?.data?.size == 10 }
        val list = views(activity.window.decorView).filterIsInstance<RecyclerView>().first { it.adapter is MusicFeaturedAdapter }
        val first = adapterIn<MusicFeaturedAdapter>(activity)!!.data[0]
        // The shadow player needs media info for the track's URL, and 25 000 ms makes it a 25 s
        // track.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(first.musicUrl)),
                ShadowMediaPlayer.MediaInfo(25_000, 0))
        // The test relies on adapter position 1 holding the row for data[0], as the play-state
        // check below shows.
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView

        // the rows' listeners take no second click within 800 ms
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        row.performClick()
        // Tapping the row previews the track from its URL.
        await { MSAudioPlayer.getPlayState() == PLAY_STATE_PLAYING }
        assertEquals(MusicStoreAPI.PlayState.PLAY, first.playState)

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        row.findViewById<View>(R.id.musicAction).performClick()
        // The action button leads to the store finishing with RESULT_OK.
        await { shadowOf(activity).resultCode == Activity.RESULT_OK }
        // parseResult gets the same request code 11 that openStore used.
        val picked = store.parseResult(11, shadowOf(activity).resultIntent)!!.musicItem
        assertEquals(first.name, picked.name)
        // The downloaded file holds 25 s: 44 + 25 × 8000 × 2 = 400 044 bytes.
        assertEquals(44 + 25 * 8000 * 2L, File(picked.musicPath!!).length())
        // The clip is 15 s, the length the store was opened with: 44 + 240 000 = 240 044 bytes.
        assertEquals(44 + 15 * 8000 * 2L, File(picked.musicClipPath!!).length())
    }

    /** Runs the main looper until the condition holds, at most 10 s. */

    /** The device's media store: its audio rows are the test's cursor. */
    class MediaProvider : ContentProvider() {
        companion object {
            /**
             * Shared by every provider instance. deviceMusic sets it before registering the
             * provider.
             */
            var cursor: MatrixCursor? = null
        }

        override fun onCreate() = true
        /**
         * Only the external audio URI returns rows, and any other query returns null.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
                if (uri == MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) cursor else null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }
}

/** The device's media store holds these tracks (file to seconds, titled by file name), readable by the app. */
internal fun deviceMusic(vararg tracks: Pair<File, Int>) {
    // The media-store columns, which each row below fills in this order.
    val columns = arrayOf(MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.IS_MUSIC)
    val cursor = MatrixCursor(columns)
    tracks.forEachIndexed { i, (file, seconds) ->
        cursor.addRow(arrayOf<Any>(file.path, seconds * 1000L, i + 1L, file.nameWithoutExtension, "Me", file.length(), 1, 1))
    }
    MusicStoreTest.MediaProvider.cursor = cursor
    // Registers the provider under the media store's authority, so audio queries through the
    // content resolver reach it.
    Robolectric.setupContentProvider(MusicStoreTest.MediaProvider::class.java, MediaStore.AUTHORITY)
    // The read permission is granted so the app can query these rows.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE")
}

/** A silent 8 kHz mono 16-bit WAV of the given seconds. */
internal fun wav(file: File, seconds: Int): File {
    // Data bytes are 8000 samples per second × 2 bytes per sample; for example, 20 s gives 320
    // 000.
    val data = seconds * 8000 * 2
    RandomAccessFile(file, "rw").use { f ->
        f.setLength(0)
        val h = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        // A standard 44-byte RIFF/WAVE header. It holds a RIFF size of 36 + data and a 16-byte PCM
        // fmt chunk: 1 channel, 8000 Hz, 16000 bytes per second, block align 2 and 16 bits. The
        // data chunk size follows.
        h.put("RIFF".toByteArray()).putInt(36 + data).put("WAVE".toByteArray()).put("fmt ".toByteArray())
                .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
                .put("data".toByteArray()).putInt(data)
        f.write(h.array())
        // The samples are all zero, so the audio is silent.
        f.write(ByteArray(data))
    }
    return file
}
