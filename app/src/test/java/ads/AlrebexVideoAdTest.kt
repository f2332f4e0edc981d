/*
 * Covers the alrebex video interstitial and rewarded video activities. A unit is loaded, shown
 * through SdkManager with one shared RxAdListener, and the started activity is built from the
 * recorded intent and played to its end card. Callbacks append to events, so each test checks the
 * whole order. A third test registers a controller with no loaded offer to reach the failure path.
 */
package ads

import android.os.Looper
import android.view.View
import com.ai.fly.base.service.await
import com.ai.fly.base.service.startStandIn
import com.alrebex.core.interstitial.RXInterstitialActivity
import com.alrebex.core.reward.RXRewardVideoActivity
import com.alrebex.open.R
import internal.sdk.RxAdListener
import internal.sdk.SdkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.core.control.controller.AdController
import sdk.core.control.manager.AdManager
import standin.StandInServer
import java.time.Duration

/** The alrebex video interstitial and rewarded video play the served offer through the stand-in player, then close. */
@RunWith(RobolectricTestRunner::class)
class AlrebexVideoAdTest {
    private lateinit var server: StandInServer
    private val sdk get() = SdkManager.getInstance()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A new list for each test, as JUnit makes a new instance of the class per test method.
     */
    private val events = mutableListOf<String>()
    private val listener = object : RxAdListener {
        override fun onShow(unitId: String) { events += "show" }
        override fun onReward(unitId: String) { events += "reward" }
        override fun onClose(unitId: String) { events += "close" }
        override fun onFailure(unitId: String, msg: String) { events += "failure" }
    }

    @Before
    fun setUp() {
        server = startStandIn()
        startAlrebexProvider()
    }

    @After
    fun tearDown() = server.stop()

    /** Plays the started activity's video to its end card and closes that. */
    private fun playToEndAndClose(activity: Class<out android.app.Activity>) {
        // The show call only starts the activity; it is built here from the intent the application
        // recorded.
        val shown = Robolectric.buildActivity(activity, shadowOf(app).nextStartedActivity).setup().get()
        await { events.contains("show") }
        // Five seconds of looper time let the video play through to its end card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Closing the end card finishes the activity and fires onClose.
        shown.findViewById<View>(R.id.roulax_video_end_card_close).performClick()
        assertTrue(shown.isFinishing)
    }

    @Test
    fun interstitialPlaysToItsEndCardAndCloses() {
        loadAlrebex("rx_inter_video")
        // showInterstitial returns true when the loaded offer could be shown.
        assertTrue(sdk.showInterstitial(app, "rx_inter_video", listener))
        playToEndAndClose(RXInterstitialActivity::class.java)
        assertEquals(listOf("show", "close"), events)
    }

    @Test
    fun rewardedVideoRewardsWhenPlayedThroughThenCloses() {
        loadAlrebex("rx_reward_video")
        assertTrue(sdk.showRewardVideo(app, "rx_reward_video", listener))
        playToEndAndClose(RXRewardVideoActivity::class.java)
        // reward must come between show and close, after the video played through.
        assertEquals(listOf("show", "reward", "close"), events)
        // The reward is also reported to the server, asynchronously, so the test waits for that
        // record.
        await { server.records("rsdk-event").any { (it as Map<*, *>)["event"] == "rx_reward_reward" } }
    }

    @Test
    fun interstitialWithoutAnOfferReportsTheFailureAndFinishes() {
        // A controller is registered for the unit without loadAlrebex, so there is no offer to
        // play.
        AdManager.putController("rx_inter_video", AdController("rx_inter_video", listener))
        sdk.start(app, RXInterstitialActivity::class.java, "rx_inter_video")
        // Only create runs: the activity reports onFailure and finishes there.
        val shown = Robolectric.buildActivity(RXInterstitialActivity::class.java, shadowOf(app).nextStartedActivity).create().get()
        assertEquals(listOf("failure"), events)
        assertTrue(shown.isFinishing)
    }
}
