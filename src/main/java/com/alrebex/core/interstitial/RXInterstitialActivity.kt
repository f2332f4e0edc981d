/*
 * Shows a cached offer for one ad unit as a full-screen video ad, then as an end card once
 * playback ends. onCreate reads the unit id and takes the offer from OfferCache, and only then
 * builds the window, the player and the info views. A missing offer reports a show failure and
 * finishes at once. Player callbacks drive the rest: progress updates both progress views, the
 * ready state starts playback, and the ended state releases the player and adds an image end card
 * or an interactive web view. The unit's listener, fetched through its AdController, hears each ad
 * event, and closing reports onAdClose before finishing.
 */
package com.alrebex.core.interstitial

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import com.alrebex.core.reward.InteractiveView
import com.alrebex.core.reward.VideoLoadingView
import com.alrebex.open.R
import com.alrebex.playercommon.exoplayer2.ExoPlaybackException
import com.alrebex.playercommon.exoplayer2.ExoPlayer
import com.alrebex.playercommon.exoplayer2.MediaItem
import com.alrebex.playercommon.exoplayer2.Player
import com.alrebex.playercommon.exoplayer2.ui.SimpleExoplayerView
import com.alrebex.rcommonlib.view.CircleProgressView
import com.alrebex.rcommonlib.view.StarLevelView
import f.f0.r.b.f2
import sdk.core.ad.data.model.Offer
import sdk.core.ad.data.model.UnitSetting
import sdk.core.ad.data.repository.OfferCache
import sdk.core.ad.data.repository.SettingManager
import sdk.core.control.controller.AdController
import sdk.core.control.manager.AdManager
import sdk.core.lib.image.ImageLoader
import sdk.core.report.event.EventTracker
import sdk.core.util.log.Logger
import sdk.core.view.ViewStyler

class RXInterstitialActivity : AppCompatActivity() {

    /**
     * Set only after OfferCache returns an offer, so every method except onCreate and onDestroy
     * may rely on it.
     */
    private lateinit var offer: Offer
    private lateinit var circleProgressView: CircleProgressView
    private lateinit var progressBar: ProgressBar
    private var alreadyPlay = false
    /**
     * Stays at this default if the intent has no "unit_id" extra; the controller, cache and
     * setting lookups all use this value.
     */
    private var unitId: String = ""

    private var controller: AdController? = null

    /**
     * Built on first access, which happens in initVideo; f2.a.e(...) is passed to the builder's g
     * before build.
     */
    private val player: ExoPlayer by lazy {
        ExoPlayer.Builder(this).apply {
            this.g(f2.a.e(this@RXInterstitialActivity))
        }.build()
    }

    private val loadingView: VideoLoadingView by lazy {
        VideoLoadingView(this)
    }

    /**
     * Lazy, so unitId is read on first access in initPlayingAdInfoView, after onCreate has set it.
     * Falls back to the default setting when the unit has none.
     */
    private val setting:UnitSetting by lazy {
        SettingManager.getSetting(unitId)?: SettingManager.getDefaultSetting()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.extras?.getString("unit_id")?.let {
            unitId = it
        }
        controller = AdManager.getController(unitId)
        val hold = OfferCache.getOffer(unitId)
        // On a cache miss, the failure carries a null offer, and the activity finishes before any
        // window setup, layout or player exists.
        if (hold == null) {
            EventTracker.track("rx_inter_showfailure", unitId, "", "", "ad cache empty")
            controller?.listener()?.onShowFailure(null, "ad source check fail, please request again")
            finish()
            return
        }
        offer = hold
        // Must come before setContentView, because a window feature cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.apply {
            setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
        setContentView(R.layout.roulax_activity_reward_video)

        initVideo()
        initPlayingAdInfoView()
        setContentClick()
        // Back presses are consumed and only logged, so the ad can be left only through a close
        // view.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Logger.debug("handleOnBackPressed")
            }
        })
    }

    private fun setContentClick() {
        // A click anywhere on the root content area counts as an ad click. A full-screen loading
        // overlay is added, and the callback passed to onAdClick removes it if it is still
        // attached.
        findViewById<View>(android.R.id.content)?.apply {
            setOnClickListener {
                controller?.listener()?.let { l ->
                    val param = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    addContentView(loadingView, param)
                    l.onAdClick(offer) {
                        if (loadingView.parent != null) {
                            (loadingView.parent as ViewGroup).removeView(loadingView)
                        }
                    }
                }
            }
        }
    }


    private fun initVideo() {
        circleProgressView = findViewById(R.id.roulax_video_circle_progress_view)
        progressBar = findViewById(R.id.roulax_video_progress_bar)
        val playerView = findViewById<SimpleExoplayerView>(R.id.roulax_video_view)
        playerView.backImageUrl = offer.coverUrl()
        playerView.player = player
        // Turns the playback position into a percent and into whole seconds left. For example,
        // 7,500 of 30,000 ms gives 25 percent and (30,000 - 7,500) / 1,000 = 22 seconds, truncated
        // by integer division. Both progress views and onVideoProgress get the same percent.
        playerView.progressUpdateListener = { currentTime: Long, totalTime: Long ->
            val progress = (currentTime.toFloat() / totalTime.toFloat() * 100).toInt()
            circleProgressView.apply {
                updateProgress(progress, ((totalTime - currentTime) / 1000).toInt().toString())
            }
            progressBar.progress = progress
            controller?.listener()?.onVideoProgress(offer, progress)
        }
        player.apply {
            j(MediaItem.c(offer.videoUrl()))
            e(object : Player.Listener {
                // Acts when the event set holds EVENT_PLAYER_ERROR. The listener hears
                // onShowFailure only if an error object is returned, with the message chosen by
                // error type. The offer is removed from the cache either way, so showing again
                // needs a new request.
                override fun H(player: Player, events: Player.Events) {
                    super.H(player, events)
                    if (events.a(Player.EVENT_PLAYER_ERROR)) {
                        this@RXInterstitialActivity.player.a()?.let { error ->
                            val msg = when (error.type) {
                                ExoPlaybackException.TYPE_SOURCE -> error.sourceException.toString()
                                ExoPlaybackException.TYPE_RENDERER -> error.rendererException.toString()
                                ExoPlaybackException.TYPE_UNEXPECTED -> error.unexpectedException.toString()
                                ExoPlaybackException.TYPE_REMOTE -> {
                                    error.message ?: "unknown"
                                }
                                else -> "unknown"
                            }
                            controller?.listener()?.onShowFailure(offer, msg)
                        }
                        OfferCache.removeOffer(offer)
                    }
                }

                // READY can be reached again, for instance after buffering, so onVideoReady may be
                // reported more than once. ENDED reports 100 percent before the end card takes
                // over.
                override fun z(state: Int) {
                    when (state) {
                        Player.STATE_READY -> {
                            controller?.listener()?.onVideoReady(offer)
                            play()
                        }
                        Player.STATE_ENDED -> {
                            controller?.listener()?.onVideoProgress(offer, 100)
                            initEndCard()
                        }
                    }
                }

                override fun a0(isPlaying: Boolean) {
                    super.a0(isPlaying)
                    // The flag makes onVideoStart fire only once. Later isPlaying changes,
                    // such as the play() in onResume after a pause, do not report a second start.
                    if (isPlaying && !alreadyPlay) {
                        alreadyPlay = true
                        controller?.listener()?.onVideoStart(offer)
                    }
                }

            })
            prepare()
        }
    }

    private fun initPlayingAdInfoView() {
        val inlineView = findViewById<View>(R.id.roulax_ad_info)
        val ctaBtn = findViewById<TextView>(R.id.roulax_rv_cta2)
        // With app info, the inline block carries the icon, title, rating and CTA, and the
        // standalone CTA button is hidden. Otherwise only the button shows, with the same CTA
        // text. A rating of 4.7 shows "4.7" as text but 4 stars, since toInt truncates.
        if (offer.showAppInfo()) {
            inlineView.visibility = View.VISIBLE
            ctaBtn.visibility = View.GONE
            ImageLoader.loadRoundImage(findViewById(R.id.roulax_video_icon), offer.iconUrl(), 10f)
            findViewById<TextView>(R.id.roulax_video_title).text = offer.title()
            findViewById<TextView>(R.id.roulax_rv_cta).text = offer.ctaText()
            findViewById<TextView>(R.id.roulax_video_star_level).text = offer.rating().toString()
            findViewById<StarLevelView>(R.id.roulax_video_star_view).apply {
                setStarCount(offer.rating().toInt())
            }
        } else {
            inlineView.visibility = View.GONE
            ctaBtn.visibility = View.VISIBLE
            ctaBtn.text = offer.ctaText()
        }
        // Checked means muted: volume 0. Unchecking restores full volume 1.
        findViewById<CheckBox>(R.id.roulax_video_mute).setOnCheckedChangeListener { _, isChecked ->
            player.volume = if (isChecked) 0f else 1f
        }
        val closeView = findViewById<View>(R.id.roulax_video_close)
        ViewStyler.styleCloseView(closeView, setting)
        closeView.setOnClickListener {
            onClickClose()
        }
    }

    /**
     * The player is released first because neither end card uses the video view.
     */
    private fun initEndCard() {
        player.release()
        val rewardURL = offer.endCardUrl()
        // The suffix test is case-sensitive. ".../card.png" gets the image end card, while
        // ".../card.PNG" or ".../card.png?x=1" goes to the web view.
        if (rewardURL.endsWith(".jpg") || rewardURL.endsWith(".png")) {
            initEndCardImage()
        } else {
            showWebView()
        }
    }

    private fun initEndCardImage() {
        // Replaces the whole video layout, so the views set up in initVideo and
        // initPlayingAdInfoView leave the screen.
        setContentView(R.layout.roulax_activity_video_end_card)
        ImageLoader.loadImage(findViewById(R.id.roulax_video_end_card_image), offer.endCardUrl())
        val inlineGroup = findViewById<Group>(R.id.roulax_video_end_card_offer_info)
        if (offer.showAppInfo()) {
            inlineGroup.visibility = View.VISIBLE
            ImageLoader.loadRoundImage((findViewById(R.id.roulax_video_end_card_icon)), offer.iconUrl(), 10f)
            findViewById<TextView>(R.id.roulax_video_end_card_title).text = offer.title()
            findViewById<TextView>(R.id.roulax_video_end_card_desc).text = offer.description()
            findViewById<TextView>(R.id.roulax_video_end_card_star).text = offer.rating().toString()
            findViewById<StarLevelView>(R.id.roulax_video_end_card_star_view).setStarCount(offer.rating().toInt())
        } else {
            inlineGroup.visibility = View.GONE
        }
        findViewById<TextView>(R.id.roulax_rv_end_card_cta).text = offer.ctaText()
        val closeView = findViewById<View>(R.id.roulax_video_end_card_close)
        ViewStyler.styleCloseView(closeView, setting)
        closeView.setOnClickListener {
            controller?.listener()?.onAdClose(offer)
            player.release()
            finish()
        }
        // Reported only after the layout, offer info and close button are in place.
        controller?.listener()?.onEndCardShow(offer)
    }


    /**
     * Used by the video screen's close view. The listener hears onAdClose before the player is
     * released and the activity finishes.
     */
    private fun onClickClose() {
        controller?.listener()?.onAdClose(offer)
        player.release()
        finish()
    }

    private fun hideNavi() {
        // Immersive sticky mode exists only from KitKat on, so older versions get just the hidden
        // navigation bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else {
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    private fun showWebView() {
        // May be null when no controller exists for the unit; InteractiveView receives it as is.
        val listener = controller?.listener()
        val view = InteractiveView(this, offer, listener)
        val param = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Added on top of the current layout instead of replacing it, so the video layout stays
        // underneath.
        addContentView(view, param)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Re-applied on every focus gain, so the navigation bar is hidden again whenever the
        // window regains focus.
        if (hasFocus) {
            hideNavi()
        }
    }

    override fun onPause() {
        super.onPause()
        // Acts only in the ready state, so nothing is paused or reported before the video is ready
        // or after it has ended. Pausing keeps the player in STATE_READY, so the matching check in
        // onResume finds it and resumes playback.
        if (player.playbackState == Player.STATE_READY) {
            player.pause()
            controller?.listener()?.onVideoPause(offer)
        }
    }

    override fun onResume() {
        super.onResume()
        // Same condition as onPause. If playback is already running, play() changes nothing, but
        // onVideoResume is still reported.
        if (player.playbackState == Player.STATE_READY) {
            player.play()
            controller?.listener()?.onVideoResume(offer)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is built only once an offer was found, so an early finish builds none here.
        if (::offer.isInitialized) player.release()
    }

}
