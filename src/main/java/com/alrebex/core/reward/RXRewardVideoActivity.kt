/*
 * Runs a full-screen rewarded video ad for one ad unit, whose offer onCreate takes from OfferCache
 * using the "unit_id" extra, and closes at once if nothing is cached. The playback listener drives
 * the flow: READY starts play, the first actual play is reported once, progress updates refresh
 * the ring and bar, and ENDED swaps in an end card. The end card is an image layout or an
 * interactive view, depending on the offer's image URL. The controller's event listener receives
 * every lifecycle event, and each call is null-safe, so a missing controller just silences
 * reporting. Closing while the video plays shows a reusable confirmation overlay; closing at any
 * other time finishes directly.
 */
package com.alrebex.core.reward

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import com.alrebex.open.R
import com.alrebex.playercommon.exoplayer2.ExoPlaybackException
import com.alrebex.playercommon.exoplayer2.ExoPlayer
import com.alrebex.playercommon.exoplayer2.MediaItem
import com.alrebex.playercommon.exoplayer2.Player
import com.alrebex.playercommon.exoplayer2.ui.SimpleExoplayerView
import com.alrebex.rcommonlib.view.CircleProgressView
import com.alrebex.rcommonlib.view.StarLevelView
import f.f0.r.b.f2
import sdk.common.ads.data.model.AdOffer
import sdk.common.ads.data.repository.OfferCache
import sdk.common.ads.data.repository.SettingManager
import sdk.common.media.image.ImageLoader
import sdk.common.reward.control.AdController
import sdk.common.reward.control.ControllerFactory
import sdk.common.reward.control.RewardReporter
import sdk.common.view.ViewStyler

class RXRewardVideoActivity : AppCompatActivity() {

    /**
     * Set only when a cached offer exists; every later method assumes it, which is why onCreate
     * returns early without building any views.
     */
    private lateinit var offer: AdOffer
    
    /**
     * Stays empty when the intent carries no "unit_id" extra, so the cache lookup and the settings
     * lookup both use the empty key.
     */
    private var unitId = ""

    private var controller: AdController? = null

    private var closeDialog: CloseAlertDialog? = null

    private lateinit var circleProgressView: CircleProgressView

    private lateinit var progressBar: ProgressBar

    /**
     * Last playback position as a whole percent (0–100); it is passed to the exit, continue and
     * dialog-shown reports.
     */
    private var videoProgress = 0

    /**
     * Ensures onPlayStart fires once, even when playback later pauses and resumes.
     */
    private var alreadyPlay = false

    /**
     * Lazy, so it is first read after onCreate has assigned unitId; it falls back to the default
     * setting when the unit has none.
     */
    private val setting by lazy {
        SettingManager.getSetting(unitId)
            ?: SettingManager.getDefaultSetting()
    }

    /**
     * Built on first access, which happens in initVideo; an activity that finishes for lack of an
     * offer never creates it.
     */
    private val player by lazy {
        ExoPlayer.Builder(this)
            .g(f2.a.e(this))
            .a()
    }

    private val loadingView by lazy { VideoLoadingView(this) }

    /**
     * Detaches the confirmation overlay if it is attached; it does nothing when no dialog was
     * created or it is already removed.
     */
    private fun closeAlert() {
        (closeDialog?.parent as ViewGroup?)?.removeView(closeDialog)
    }

    private fun hideNavi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else {
            val uiFlags = 0X00001000 or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            window.decorView.systemUiVisibility = uiFlags
        }
    }

    /**
     * Releases the player before showing the end card. The check is case-sensitive: "x.png" loads
     * the image layout, while "x.PNG" or "x.webp" adds the interactive view on top of the current
     * layout.
     */
    private fun initEndCard() {
        player.release()
        val url = offer.getImageUrl()
        if (url.endsWith(".jpg") || url.endsWith(".png")) {
            initEndCardImage()
        } else {
            showWebView()
        }
    }

    private fun initEndCardImage() {
        // Replaces the whole video layout, so views found earlier, such as the progress ring and
        // bar, are no longer on screen.
        setContentView(R.layout.roulax_activity_video_end_card)

        ImageLoader.loadImage(
            findViewById(R.id.roulax_video_end_card_image),
            offer.getImageUrl()
        )

        val offerInfo = findViewById<Group>(R.id.roulax_video_end_card_offer_info)
        // Without ad info the icon, title, description and stars are hidden as a group; the CTA
        // text and close button are still set.
        if (offer.hasAdInfo()) {

            offerInfo.visibility = View.VISIBLE

            ImageLoader.loadRoundedImage(
                findViewById(R.id.roulax_video_end_card_icon),
                offer.getIconUrl(),
                10f
            )

            findViewById<TextView>(R.id.roulax_video_end_card_title).text = offer.getTitle()
            findViewById<TextView>(R.id.roulax_video_end_card_desc).text = offer.getDesc()
            // The label shows the raw level (for example 4.5), while the star view gets it
            // truncated by toInt (4).
            findViewById<TextView>(R.id.roulax_video_end_card_star).text = offer.getStarLevel().toString()
            findViewById<StarLevelView>(R.id.roulax_video_end_card_star_view)
                .setStarCount(offer.getStarLevel().toInt())

        } else {
            offerInfo.visibility = View.GONE
        }

        findViewById<TextView>(R.id.roulax_rv_end_card_cta).text = offer.getCtaText()

        findViewById<View>(R.id.roulax_video_end_card_close).also {
            ViewStyler.style(it, setting)
            it.setOnClickListener { onFinishActivity() }
        }

        controller?.eventListener?.onEndCardShown(offer)
    }

    private fun initPlayingAdInfoView() {
        val rootView = findViewById<View>(R.id.roulax_ad_info)
        val cta2View = findViewById<TextView>(R.id.roulax_rv_cta2)
        // With ad info, the full info panel shows and the standalone CTA is hidden; without it,
        // only the standalone CTA shows. Exactly one of the two is visible.
        if (offer.hasAdInfo()) {
            rootView.visibility = View.VISIBLE
            cta2View.visibility = View.GONE

            ImageLoader.loadRoundedImage(
                findViewById(R.id.roulax_video_icon),
                offer.getIconUrl(),
                10f
            )

            findViewById<TextView>(R.id.roulax_video_title).text = offer.getTitle()
            findViewById<TextView>(R.id.roulax_rv_cta).text = offer.getCtaText()

            findViewById<TextView>(R.id.roulax_video_star_level).text = offer.getStarLevel().toString()
            findViewById<StarLevelView>(R.id.roulax_video_star_view)
                .setStarCount(offer.getStarLevel().toInt())

        } else {
            rootView.visibility = View.GONE
            cta2View.visibility = View.VISIBLE
            cta2View.text = offer.getCtaText()

        }

        // Checked means muted: volume 0 when checked, 1 otherwise.
        findViewById<CheckBox>(R.id.roulax_video_mute).setOnCheckedChangeListener { _, isChecked ->
            player.volume = if (isChecked) 0F else 1F
        }

        findViewById<View>(R.id.roulax_video_close).let {
            ViewStyler.style(it, setting)
            it.setOnClickListener { onClickClose() }
        }
    }

    private fun initVideo() {
        circleProgressView = findViewById(R.id.roulax_video_circle_progress_view)
        progressBar = findViewById(R.id.roulax_video_progress_bar)

        val videoView = findViewById<SimpleExoplayerView>(R.id.roulax_video_view)
        videoView.backImageUrl = offer.getBackImageUrl()
        videoView.player = player

        // Example: newProgress 15000 with duration 60000 gives videoProgress 25, and the ring
        // label is (60000-15000)/1000, shown as "45".
        videoView.progressUpdateListener = { newProgress, duration ->
            videoProgress = (newProgress.toFloat() / duration * 100).toInt()
            circleProgressView.updateProgress(videoProgress, ((duration - newProgress)/1000).toInt().toString())
            progressBar.progress = videoProgress
            controller?.eventListener?.onProgress(offer, videoProgress)
        }

        player.j(MediaItem.fromUri(offer.getVideoUrl()))
        player.e(object : Player.Listener {
            override fun onEvents(player: Player, events: Player.Events) {
                super.onEvents(player, events)
                // The error text depends on the exception type; TYPE_REMOTE uses the message or
                // "unknown". The offer is marked failed in the cache even when no error object is
                // available.
                if (events.a(Player.EVENT_PLAYER_ERROR)) {
                    this@RXRewardVideoActivity.player.a()?.let { error ->
                        val errorMessage = when (error.type) {
                            ExoPlaybackException.TYPE_SOURCE -> error.sourceException.toString()
                            ExoPlaybackException.TYPE_RENDERER -> error.rendererException.toString()
                            ExoPlaybackException.TYPE_UNEXPECTED -> error.unexpectedException.toString()
                            ExoPlaybackException.TYPE_REMOTE -> error.message ?: "unknown"
                            else -> "unknown"
                        }
                        controller?.eventListener?.onPlayError(offer, errorMessage)
                    }
                    OfferCache.markFailed(offer.getOfferId(), offer.getUnitId())
                }
            }

            override fun z(playbackState: Int) {
                when (playbackState) {
                    // Playback starts from here, so READY both reports onPlaying and begins play.
                    Player.STATE_READY -> {
                        controller?.eventListener?.onPlaying(offer)
                        player.play()
                    }

                    // Reports 100% explicitly, since the last progress update may fall short. Any
                    // open close dialog is removed before the end card replaces the screen.
                    Player.STATE_ENDED -> {
                        controller?.eventListener?.onProgress(offer, 100)
                        closeAlert()
                        initEndCard()
                    }
                }
            }

            override fun a0(isPlaying: Boolean) {
                super.a0(isPlaying)
                if (isPlaying && !alreadyPlay) {
                    // only the first playback start is reported
                    alreadyPlay = true
                    controller?.eventListener?.onPlayStart(offer)
                }
            }
        })
        player.prepare()
    }

    /**
     * Choosing exit reports it and finishes. Choosing continue removes the overlay and reports it;
     * playback is left as it was.
     */
    private fun onClickClose() {
        fun onFinishDialog() {
            RewardReporter.onExit(offer, videoProgress)
            onFinishActivity()
        }

        fun onCloseDialog() {
            closeAlert()
            RewardReporter.onContinue(offer, videoProgress)
        }

        if (player.isPlaying) {
            // The dialog is created once and cached in closeDialog; later close taps attach the
            // same instance again.
            val dialog = closeDialog ?: CloseAlertDialog(
                this,
                controller?.getCloseView(),
                ::onCloseDialog,
                ::onFinishDialog
            ).also { closeDialog = it }

            addContentView(dialog, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            ))

            RewardReporter.onCloseDialogShow(offer, videoProgress)
        } else {
            onFinishActivity()
        }
    }

    /**
     * Notifies the listener before releasing the player and finishing.
     */
    private fun onFinishActivity() {
        controller?.eventListener?.onFinish(offer)
        player.release()
        finish()
    }

    private fun setContentClick() {
        // With no event listener, taps on the content are ignored. Otherwise a full-screen loading
        // view covers the ad until the listener calls back; the callback removes it only if it is
        // still attached.
        findViewById<View?>(android.R.id.content)?.also { contentView ->
            contentView.setOnClickListener {
                val listener = controller?.eventListener
                if (listener != null) {
                    addContentView(
                        loadingView,
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    )
                    listener.onContentClick(offer) {
                        if (loadingView.parent != null) {
                            (loadingView.parent as ViewGroup).removeView(loadingView)
                        }
                    }
                }
            }
        }
    }

    private fun showWebView() {
        // The listener may be null; it is passed through unchanged to the interactive view.
        val listener = controller?.eventListener
        addContentView(
            InteractiveView(this, offer, listener),
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.extras?.also { extras ->
            extras.getString("unit_id")?.also { unitId = it }
        }

        val cache = OfferCache.getOffer(unitId)
        // The activity finishes before the load error is reported, and the early return skips all
        // window and view setup.
        if (cache == null) {
            finish()
            RewardReporter.onLoadError(unitId, "ad cache is empty")
            return
        } else {
            offer = cache
            controller = ControllerFactory.createController(unitId)
        }

        // Must come before setContentView, because window features are fixed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        setContentView(R.layout.roulax_activity_reward_video)
        // Order matters: initVideo assigns the progress views and starts preparing the player
        // before the info views and click handler are wired up.
        initVideo()
        initPlayingAdInfoView()
        setContentClick()

        // An enabled callback with an empty body consumes back presses, so the back key does not
        // leave the ad.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { }
        })

    }

    override fun onPause() {
        super.onPause()
        // Only a READY player is paused and reported; a player that is buffering or has ended is
        // left alone.
        if (player.playbackState == Player.STATE_READY) {
            player.pause()
            controller?.eventListener?.onPause(offer)
        }
    }

    override fun onResume() {
        super.onResume()
        // Mirrors onPause: play resumes and onResume is reported only while READY.
        if (player.playbackState == Player.STATE_READY) {
            player.play()
            controller?.eventListener?.onResume(offer)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Navigation hiding is reapplied each time focus returns, for example after a dialog or
        // the notification shade takes focus.
        if (hasFocus) {
            hideNavi()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is built only once an offer was found, so an early finish builds none here.
        if (::offer.isInitialized) player.release()
    }

}
