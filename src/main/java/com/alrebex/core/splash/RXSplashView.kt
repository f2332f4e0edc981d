/*
 * Shows one splash ad offer as a full-screen view with an image, an optional call-to-action label
 * and a skip label that counts down. The caller binds an offer, then calls renderView, then adds
 * the view to a window. When the window becomes visible, a one-time visibility check reports show
 * or show-failed, and a one-time countdown starts. The view dismisses itself when the timer
 * finishes or the skip label is tapped. Taps elsewhere report a click. Every event goes to the
 * single stored listener with an info object built once from the offer's adId.
 */
package com.alrebex.core.splash

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alrebex.open.R
import f.f0.r.b.i4.w
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import sdk.core.data.model.splash.OfferSplash
import sdk.core.data.model.splash.UnitSetting
import sdk.core.error.DismissReason
import sdk.core.event.listener.EventListener
import sdk.core.info.RxAdInfo
import sdk.core.util.helper.isShownOnScreen
import sdk.core.util.helper.isVisibleOverRatio
import sdk.core.util.helper.runIfFalse
import sdk.core.util.helper.runIfTrue

@SuppressLint("ViewConstructor")
class RXSplashView(private val unitSetting: UnitSetting, pContext: Context) : ConstraintLayout(pContext) {

    private val canSkip = true

    private lateinit var mSkipView: TextView
    var mCountDownTimer: CountDownTimer? = null
    lateinit var offerSplash: OfferSplash
    /**
     * Set only in onFinish. The skip listener also accepts it, but canSkip is already true.
     */
    private var isFinishCountDown = false
    private var isStartCountDown = false
    private var isNotifiedShow = false
    var mEventListener: EventListener?=null

    /**
     * Built lazily on first use and then kept. Later bindOffer calls don't change the adId that is
     * reported.
     */
    private val rxAdInfo by lazy {
        RxAdInfo(offerSplash.adId)
    }

    /**
     * Also detaches this view from its parent, so calling renderView after the view is attached
     * takes it off screen.
     */
    private fun clearViews() {
        removeAllViews()
        if (parent != null) {
            val viewGroup = parent as ViewGroup
            viewGroup.removeView(this)
        }
    }

    private fun notifyClick() {
        mEventListener?.onClick(rxAdInfo)
    }

    /**
     * isUserSkip is true only from the skip tap. Timer completion uses the default false.
     */
    private fun notifyDismiss(isUserSkip:Boolean = false) {
        visibility = View.GONE
        // remove self from parent
        if (parent != null){
            val viewGroup = parent as ViewGroup
            viewGroup.removeView(this)
        }
        mEventListener?.onDismiss(rxAdInfo, isUserSkip)
    }

    /**
     * The flag makes this run once per view, however often the window turns visible.
     */
    private fun notifyShow() {
        if (isNotifiedShow) return
        isNotifiedShow = true
        // Posted so the check runs after layout. The view must be at least 60% visible and shown
        // on screen.
        post {
            val visible = isVisibleOverRatio(this, 0.6f) && isShownOnScreen(this)
            runIfTrue(visible) {
                mEventListener?.onShow(rxAdInfo)
            }
            runIfFalse(visible) {
                // This posted block runs before the start block that startCountdown posts. After a
                // failure the timer is null, so it never starts.
                mCountDownTimer?.cancel()
                mCountDownTimer = null
                mEventListener?.onShowFailed(rxAdInfo, DismissReason.unknown())
            }
        }
    }

    private fun startCountdown() {
        if (isStartCountDown) return
        isStartCountDown = true

        // Ticks every 500 ms. With 5 countdown seconds, it runs 5000 ms. At 2300 ms left, the
        // label shows "Skip in 3" (2300 / 1000 + 1).
        mCountDownTimer = object : CountDownTimer(unitSetting.countdownSeconds.times(1000L), 500) {
            override fun onTick(millisUntilFinished: Long) {
                mSkipView.post { mSkipView.text = (String.format(COUNTDOWN_SKIP_TEXT, (millisUntilFinished / 1000 + 1).toString())) }
            }

            override fun onFinish() {
                mSkipView.text = SKIP_TEXT
                isFinishCountDown = true
                notifyDismiss()
            }
        }
        // Both flags stay set, so a later visible event won't restart the countdown.
        isFinishCountDown = false
        // Posted so mSkipView, assigned in renderView, is in place before the timer first ticks.
        post {
            mSkipView.visibility = VISIBLE
            mCountDownTimer?.start()
        }
    }


    /**
     * Must come before renderView and before the view becomes visible, since offerSplash is
     * lateinit.
     */
    fun bindOffer(pOfferSplash: OfferSplash) {
        this.offerSplash = pOfferSplash
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == VISIBLE) {
            notifyShow()
            startCountdown()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mCountDownTimer?.cancel()
    }

    fun renderView() {
        clearViews()
        val content = LayoutInflater.from(context).inflate(R.layout.roulax_template_splash, this, true)
        val ad_content = content.findViewById<ImageView>(R.id.roulax_splash_content)
        val splashUrl = offerSplash.imageUrl
        // A null or empty URL leaves the image view at its layout default, with nothing loaded.
        if (splashUrl != null) {
            runIfFalse(TextUtils.isEmpty(splashUrl)) {
                w.f("RSDK", "splash url: $splashUrl")
                ad_content.visibility = VISIBLE
                // A ".gif" suffix loads as an animated GIF. Both branches skip Glide's disk cache.
                if (splashUrl.endsWith(".gif")) {
                    Glide.with(this)
                        .asGif()
                        .load(splashUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(ad_content)
                } else {
                    Glide.with(this)
                        .load(splashUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(ad_content)
                }
            }
        }

        val ad_cta = content.findViewById<TextView>(R.id.roulax_splash_cta)

        // True when the CTA text is empty, which hides the label.
        val cta = TextUtils.isEmpty(offerSplash.ctaText)

        runIfFalse(cta) {
            ad_cta.visibility = VISIBLE
            ad_cta.text = offerSplash.ctaText + " >"
        }
        runIfTrue(cta) {
            ad_cta.visibility = GONE
        }

        mSkipView = findViewById(R.id.roulax_splash_skip)
        // The parameters are changed in place. Position 2 and any other value fall to the
        // top-right default.
        val params = mSkipView.layoutParams as LayoutParams
        when (unitSetting.skipPosition) {
            1 -> { //left top
                params.startToStart = R.id.roulax_splash_content
                params.topToTop = R.id.roulax_splash_content
            }

            3 -> { //left down
                params.startToStart = R.id.roulax_splash_content
                params.bottomToBottom = R.id.roulax_splash_content
            }

            4 -> { //right down
                params.endToEnd = R.id.roulax_splash_content
                params.bottomToBottom = R.id.roulax_splash_content
            }

            else -> { //default right top
                params.endToEnd = R.id.roulax_splash_content
                params.topToTop = R.id.roulax_splash_content
            }
        }


        // Because canSkip is true, a tap dismisses at any point in the countdown.
        mSkipView.setOnClickListener {
            if (canSkip || isFinishCountDown) {
                mCountDownTimer?.cancel()
                notifyDismiss(true)
            }
        }

        setOnClickListener {
            notifyClick()
        }
    }

    fun setEventListener(eventListener: EventListener) {
        this.mEventListener = eventListener
    }

    companion object {
        private const val COUNTDOWN_SKIP_TEXT = "Skip in %s"
        private const val SKIP_TEXT = "Skip"
    }

}
