/*
 * Shows one promoted moment, read from the fragment arguments as a MomentWrap, as a full-screen
 * video page with icon, counters, share icons and a timed call-me button. onCreate reads the
 * arguments and view models, initView sizes the player and picks the share layout, and lazyInit
 * fills the views. Each onVisible sizes the player, attaches the shared player's texture,
 * registers a listener and plays; each onInvisible reports watch time and stops everything. The
 * companion set callMeMomIds is shared by every instance, so a moment whose countdown has passed
 * keeps its call-me button in later fragments. Every action button, whichever is tapped, opens the
 * ad's jump URL.
 */
package com.ai.fly.video.preview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.utils.NavigationBarHelper
import com.ai.fly.video.BaseSupportFragment
import com.ai.fly.utils.TextResolver
import com.ai.fly.video.MomentActionListener
import com.ai.fly.video.R
import com.ai.fly.video.preview.guide.GuidePresenter
import com.ai.fly.video.widget.PreviewVodView
import com.airbnb.lottie.LottieAnimationView
import com.bi.basesdk.util.ScreenHelper
import com.bi.baseui.imageview.XuanCircleImageView
import com.dralavo.commonutil.util.ClickUtil
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.imageloader.ImageLoader
import com.dralavo.log.Logger
import com.dralavo.templatemaker.TemplateService
import com.obdelia.luluchatchannel.widget.VideoBufferLoadingView
import com.opensource.svgaplayer.SVGAImageView
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bi.videoeditor.mediapicker.UriResource
import java.util.ArrayList
import java.util.HashSet
import analytics.Analytics
import logger.DebugLog
import tv.athena.core.axis.Axis
import vodplayer.SimpleVodPlayerListener

/**
 * One fragment per moment; it is the single click listener for all its action views, so onClick
 * cannot tell buttons apart except for callMeView.
 */
class OperAdPreviewItemFragment : BaseSupportFragment(),View.OnClickListener {

    /**
     * Scoped to this fragment, so each item has its own model; it holds the moment and the
     * loadedResult pair that onActivityResult needs.
     */
    val itemViewModel by lazy {
        ViewModelProviders.of(this).get(VideoPreviewItemViewModel::class.java)
    }

    /**
     * Activity-scoped and shared by every item fragment; assigned in onCreate, so reportVideoPlay
     * must not run before it.
     */
    private lateinit var videoPreviewViewModel: VideoPreviewViewModel

    /**
     * Created only by updateWhatsAppShare when the AB flag videoFlowTest is 1; otherwise it stays
     * null and the ?. calls in onVisible and onInvisible do nothing.
     */
    private var whatsAppShareHelper: ShareSvgaController? = null

    /**
     * Set in initView only when the host activity implements MomentActionListener; it provides the
     * player shared across pages.
     */
    private var videoPerformerFetcher: MomentActionListener? = null

    /**
     * Computed once in initView from the moment's video size, then reapplied to the player view on
     * each onVisible and used to size the cover image.
     */
    private var videoLayoutParams:RelativeLayout.LayoutParams? = null

    private var momentWrap: MomentWrap? = null

    /**
     * elapsedRealtime stamp taken when playback starts in onVisible (only when a performer exists)
     * and reset in onInvisible.
     */
    private var lastPlayTimestamp:Long = 0

    private var enterSource:String = "none"

    /**
     * Starts at 1 and is raised by onRepeatlyPlayVideo, so the buffer spinner shows only during
     * the first pass of the video.
     */
    private var curPlayCount = 1

    override fun lazyInit(savedInstanceState: Bundle?) {
        // bindMoment uses requireView, so this only works once the view exists.
        bindMoment(momentWrap)
    }

    override fun onInvisible() {
        val nowTimestamp = SystemClock.elapsedRealtime()
        // Integer division truncates to whole seconds, e.g. 4,700 ms reports 4.
        val playTimes = (nowTimestamp - lastPlayTimestamp)/1000
        lastPlayTimestamp = nowTimestamp

        reportVideoPlay(playTimes.toInt())
        //正常移除视频的播放动画
        endBufferLoadingAnim()

        videoPerformerFetcher?.getPerformer()?.apply {
            stop()
        }
        whatsAppShareHelper?.stopAnimation()

        requireView().findViewById<LottieAnimationView>(R.id.callMeView).pauseAnimation()
    }

    /**
     * Order matters: the layout is fixed and the texture attached before the listener is
     * registered and playVideo starts the stream.
     */
    override fun onVisible() {
        videoPerformerFetcher?.getPerformer()?.apply {
            lastPlayTimestamp = SystemClock.elapsedRealtime()
            resetPlayback()
            var videoPlayerView = requireView().findViewById<PreviewVodView>(R.id.vodPlayerView)
            videoPlayerView.layoutParams = videoLayoutParams
            // Recomputes only when the stored width is under half the screen; on a 1080-wide
            // screen, a width of 400 (< 540) triggers it.
            if (videoPlayerView.getLayoutParams().width < DensityUtil.getScreenWidth() / 2) {
                // A missing tVideo falls back to the screen size, and a zero or negative size
                // falls back to 720×1080.
                val w = (momentWrap?.tVideo?.iWidth ?: DensityUtil.getScreenWidth()).let { if (it <= 0) 720 else it }
                val h = (momentWrap?.tVideo?.iHeight ?: DensityUtil.getScreenHeight()).let { if (it <= 0) 1080 else it }
                videoPlayerView.layoutParams = computeVideoLayoutParams(w, h)
            }
            // The player's texture fills textureParent and is centred, so the player view's own
            // size controls the visible video area.
            attachTextureView(
                videoPlayerView.textureParent,
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                ).also { it.addRule(RelativeLayout.CENTER_IN_PARENT) }
            )
            videoPerformerFetcher?.onMomentsUpdated(momentWrap, videoPlayerView, object : SimpleVodPlayerListener() {

                override fun onBufferStart() {
                    // Repeat passes bump curPlayCount to 2 or more, so later rebuffering shows no
                    // spinner.
                    if (curPlayCount == 1) {                     //首次播放才展示 loading
                        startBufferLoadingAnim()
                    }
                }

                override fun onBufferEnd() {
                    endBufferLoadingAnim()
                }

                override fun onProgressUpdate(
                    duration: Int,
                    currentPosition: Int
                ) {
                    // Runs on every progress tick: it first lets the shared guide presenter show
                    // the share hint, then checks whether the call-me countdown has passed.
                    getMoment()?.also {
                        val abTestService = Axis.getService(ABTestService::class.java)
                        val testABInfo = abTestService?.getCurAbInfo()
                        // True only when AB info exists and videoFlowTest is 0;
                        // updateWhatsAppShare uses 1 for its own branch.
                        val flag = testABInfo != null && testABInfo.videoFlowTest == 0
                        adPresenter?.showShareGuide(requireView().findViewById<SVGAImageView>(R.id.videoShareIv), it.lMomId, currentPosition, flag);
                        if (requireView().findViewById<LottieAnimationView>(R.id.callMeView).visibility == View.GONE) {
                            val iCountDown = it.tOperAd?.tReferral?.iCountDown?.toFloat() ?: 0f
                            // Seconds played compared with iCountDown; with iCountDown 5, position
                            // 5,200 ms gives 5.2 > 5 and reveals the button; with no countdown, 0
                            // is used and any positive position reveals it.
                            if (currentPosition.toFloat() / 1000 > iCountDown) {
                                // Stored in the shared companion set, so another fragment for the
                                // same moment id shows the button at once in
                                // updateCallMeVisibility; the exposure fires only while the button
                                // is still GONE.
                                callMeMomIds.add(it.lMomId)
                                reportCallMeExposure()
                                updateCallMeVisibility()
                            }
                        }
                    }
                    super.onProgressUpdate(duration, currentPosition)
                }

                override fun onRepeatlyPlayVideo(
                    pauseTime: Long,
                    startType: Long,
                    lCurPlayMomId: Long
                ) {
                    super.onRepeatlyPlayVideo(pauseTime, startType, lCurPlayMomId)
                    curPlayCount++
                }
            }
            )

            // Inside apply, this refers to the performer, not the fragment, so the performer
            // becomes the view's action handler.
            videoPlayerView.viewAction = this
        }
        // Runs even when no performer exists; playVideo then finds nothing to play.
        playVideo()
        showCallMeButton()
        whatsAppShareHelper?.setClickListener(this)
        // The share controller is rebound on every visibility, which restarts it after onInvisible
        // stopped its animation.
        whatsAppShareHelper?.bind(requireView().findViewById<SVGAImageView>(R.id.whatsAppShareIv),momentWrap,enterSource)
    }

    /**
     * Fits a w×h video to the screen. Example, screen 1080×1920: 1920×1080 video gives 1080×607;
     * 720×1280 (ratio 1.78, gap 0 < 0.4) fills height, 1080×1920; 720×960 (1.33, gap 0.44) fills
     * width, 1080×1440; 1080×2400 (2.22 > 1.78) uses factor 1.22, giving 1056×2346 with cropping.
     */
    private fun computeVideoLayoutParams(w:Int, h:Int):RelativeLayout.LayoutParams {
        val videoSize = intArrayOf(0, 0)
        var mScreenWidth = DensityUtil.getScreenWidth()
        // Uses the fragment's getScreenHeight, which excludes a shown navigation bar, while the
        // width comes straight from DensityUtil.
        var mScreenHeight = getScreenHeight()
        if (mScreenWidth <= 0) mScreenWidth = 720
        if (mScreenHeight <= 0) mScreenHeight = 1080
        videoSize[0] = mScreenWidth
        videoSize[1] = mScreenHeight
        // Callers replace a zero size before calling; a zero w would make this ratio infinite.
        val curVideoScale = h.toFloat() / w                      //视频的高宽比
        if (w >= h) {
            videoSize[0] = mScreenWidth
            videoSize[1] = (videoSize[0] * curVideoScale).toInt()                //宽>=高，按给定宽度占满的方式显示。
        } else {                                               //宽 < 高时的几种显示类型。
            val screenScale: Float =
                mScreenHeight.toFloat() / mScreenWidth
            if (curVideoScale <= screenScale) {                  //屏幕高宽比 >= 视频高宽比
                if (screenScale - curVideoScale < 0.4f) {
                    videoSize[0] = (mScreenHeight / curVideoScale).toInt()
                    videoSize[1] = mScreenHeight                   //高充满，宽计算出来
                } else {
                    videoSize[0] = mScreenWidth
                    videoSize[1] = (videoSize[0] * curVideoScale).toInt()        //宽充满，高小一些
                }
            } else {                     //屏幕高宽比 < 视频高宽比，按放大后的高度显示，左右有裁减。
                val scaleFactor:Float = 1 + (curVideoScale - screenScale) / 2 //裁减的兼容处理

                videoSize[0] = (mScreenHeight * scaleFactor / curVideoScale).toInt()

                videoSize[1] =
                    (mScreenHeight * scaleFactor).toInt()
            }
        }
        // Writes into the player view's current LayoutParams object and returns that same object,
        // so videoLayoutParams and the view share one instance; the cast needs a RelativeLayout
        // parent.
        var videoPlayerView = requireView().findViewById<PreviewVodView>(R.id.vodPlayerView)
        return videoPlayerView.layoutParams.also {
            it.width = videoSize[0]
            it.height = videoSize[1]
        } as RelativeLayout.LayoutParams
    }

    //会在 Visible / Invisible切换 时 执行多次
    fun playVideo() {
        // Can run many times as visibility changes; a hidden fragment starts nothing.
        if (!isHidden) {                         //visible时展示 并且播放视频
            momentWrap?.also {
                val videoUrl = it.tOperAd?.tReferral?.sVideoUrl
                // Because also is inline, this return leaves playVideo itself when the ad has no
                // video URL.
                if (TextUtils.isEmpty(videoUrl)) return

                videoPerformerFetcher?.getPerformer()?.apply {
                    // For the URL already loaded, the view is told first, then playback restarts
                    // from position 0.
                    if (videoUrl == currentUrl()) { //同一地址重新播放
                        requireView().findViewById<PreviewVodView>(R.id.vodPlayerView)
                            .onChangeToSameUrl()
                    }
                    play(videoUrl,0)
                }
            }
        }
    }

    /**
     * The image is as large as the computed video area, or the full screen before initView has
     * run; a null path leaves it empty.
     */
    private fun createCoverView(filePath:String?):View {

        var iv = ImageView(activity)   //呃  CENTER_CROP 一张小图放进始终全屏
        iv.layoutParams =
            RelativeLayout.LayoutParams(
                videoLayoutParams?.width ?: DensityUtil.getScreenWidth(),
                videoLayoutParams?.height ?: DensityUtil.getScreenHeight()
            ).also { it.addRule(RelativeLayout.CENTER_IN_PARENT) }
        iv.scaleType = ImageView.ScaleType.CENTER_CROP

        filePath?.also {
            ImageLoader.with(this@OperAdPreviewItemFragment).load(iv,it, R.drawable.default_cover_bg_no_corner)
        }
        return iv
    }

    fun buildJumpUrl():String {
        val gpUrl = momentWrap?.tOperAd?.tReferral?.sJumpUrl
        // The suffix is URL-encoded as one value, e.g. package com.x yields
        // %26media_source%3Dcom.x appended to sJumpUrl.
        val expendStr = java.net.URLEncoder.encode("&media_source=" + activity?.packageName, "UTF-8")
        val finalUrl = gpUrl + expendStr
        DebugLog.debug("OperAdPreviewItemFragment", "expendStr:$expendStr")
        DebugLog.debug("OperAdPreviewItemFragment", "final GP Url:$finalUrl")
        return finalUrl
    }

    /**
     * Taken from the activity-scoped model, so every item fragment shares one guide presenter.
     */
    private var adPresenter:GuidePresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DebugLog.debug("OperAdPreviewItemFragment", "VideoPreviewItemFragment2 onCreate...")
        // newInstance puts both keys, and the moment is needed by every later step.
        enterSource =  arguments?.getString("key_enter_source") ?: enterSource
        momentWrap = arguments?.getSerializable("key_moment_wrap") as MomentWrap
        itemViewModel.setMoment(momentWrap)
        videoPreviewViewModel = ViewModelProviders.of(requireActivity()).get(VideoPreviewViewModel::class.java)
        adPresenter = videoPreviewViewModel.guide
    }

    fun resetPlayback() {

    }

    fun getMoment(): MomentWrap? = momentWrap

    /**
     * Subtracts the navigation bar only while it is shown, e.g. 2000 − 120 = 1880.
     */
    fun getScreenHeight():Int {
        val screenHeight = ScreenHelper.getInstance().getScreenHeight()
        val isNavigationBarShow = NavigationBarHelper.isNavigationBarShown()
        return if (isNavigationBarShow) {
            screenHeight - ScreenHelper.getInstance().getNavigationBarHeight()
        } else screenHeight
    }

    fun startBufferLoadingAnim() {
        // Uses view?. so it does nothing once the view is gone, unlike the requireView calls
        // elsewhere.
        view?.findViewById<VideoBufferLoadingView>(R.id.bufferLoadingView)?.startAnim()
    }

    fun endBufferLoadingAnim() {
        view?.findViewById<VideoBufferLoadingView>(R.id.bufferLoadingView)?.endAnim()
    }

    /**
     * 展示视频封面，封面地址为空时使用视频地址
     */
    fun showCover(videoUrl: String?, coverUrl:String?) {
        // The cover is added only for a visible fragment with a moment; it sits in the player view
        // until the view swaps it out.
        if (!isHidden && momentWrap != null) {
            requireView().findViewById<PreviewVodView>(R.id.vodPlayerView).addCoverView(
                createCoverView(if (!TextUtils.isEmpty(coverUrl)) coverUrl else videoUrl)
            )
        }
    }

    /**
     * With no app able to handle the URL, the exception is only logged and the tap does nothing.
     */
    fun openJumpUrl() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(buildJumpUrl())
        try {
            startActivity(intent)
        } catch (e: android.content.ActivityNotFoundException) {
            DebugLog.debug("OperAdPreviewItemFragment", "no activity for jump url")
        }
    }

    fun reportCallMeClick() {
        // Both call-me events send the moment id as text under key1; only the event code differs
        // from the exposure report.
        val map = java.util.HashMap<String, String>()
        map["key1"] = momentWrap?.lMomId.toString()
        Analytics.getInstance().reportEvent("10110", "0002", map)
    }

    fun reportCallMeExposure() {
        val map = java.util.HashMap<String, String>()
        map["key1"] = momentWrap?.lMomId.toString()
        Analytics.getInstance().reportEvent("10110", "0001", map)
    }

    /**播放时长上报，只统计从热门进入的*/
    fun reportVideoPlay(playDuration: Int) {
        // Missing moment fields fall back to id 0 and empty strings.
        if (videoPreviewViewModel.enterFrom == "enter_from_popular") {
            Logger.info("OperAdPreviewItemFragmentreportVideoPlay");
            itemViewModel.reportPlay(
                playDuration,
                momentWrap?.lMomId ?: 0,
                momentWrap?.sMaterialId ?: "",
                momentWrap?.sMaterialType ?: ""
            )
        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.per_ad_preview_fragment
    }

    /**
     * Every target goes to the same onClick, so each opens the jump URL; the player view gets its
     * own like listener.
     */
    override fun initListener() {
        requireView().findViewById<SVGAImageView>(R.id.videoShareIv).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.commentIv).setOnClickListener(this)
        requireView().findViewById<XuanCircleImageView>(R.id.userAvatarCiv).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.downloadIv).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.favorIv).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.commentIv).setOnClickListener(this)
        requireView().findViewById<SVGAImageView>(R.id.videoShareIv).setOnClickListener(this)
        requireView().findViewById<LottieAnimationView>(R.id.callMeView).setOnClickListener(this)
        requireView().findViewById<PreviewVodView>(R.id.vodPlayerView).setLickClickListener(LikeClickListener())
    }

    /**
     * Runs before onVisible: the performer must be found and videoLayoutParams set before
     * onVisible reuses them.
     */
    override fun initView(savedInstanceState: Bundle?) {
        if (activity is MomentActionListener) {
            videoPerformerFetcher = activity as MomentActionListener?
        }
        // A zero width or height falls back to the screen size before the fit is computed.
        videoLayoutParams = computeVideoLayoutParams(momentWrap?.tVideo?.iWidth ?.takeIf { it != 0 }?: DensityUtil.getScreenWidth() , momentWrap?.tVideo?.iHeight?.takeIf { it != 0 } ?: DensityUtil.getScreenHeight())
        updateWhatsAppShare()
        // Brings back the call-me button if an earlier fragment already passed this moment's
        // countdown.
        updateCallMeVisibility()
    }

    fun bindMoment(entity: MomentWrap?) {
        // A null moment leaves the views untouched.
        if (entity == null) return
        momentWrap = entity

        showCover(entity.tOperAd?.tReferral?.sVideoUrl, entity.tOperAd?.sCoverUrl)
        entity.tOperAd?.tReferral?.sIcon?.also {
            ImageLoader.with(this).loadAvatar(
                requireView().findViewById<XuanCircleImageView>(R.id.userAvatarCiv),
                it,
                R.drawable.user_avatar_def)
        }

        // Missing counters show as 0; both share counters read iShareNum, so whichever one
        // updateWhatsAppShare shows has the same number.
        requireView().findViewById<TextView>(R.id.downloadNumberTv).text =  TextResolver.getText(entity.tOperAd?.tReferral?.iDownloadNum ?: 0)
        setFavorNumber(entity.tOperAd?.tReferral?.iFavorNum ?: 0)
        requireView().findViewById<TextView>(R.id.commentNumberTv).text = TextResolver.getText(entity.tOperAd?.tReferral?.iCommentNum ?: 0)
        requireView().findViewById<TextView>(R.id.shareNumberTv).text = TextResolver.getText(entity.tOperAd?.tReferral?.iShareNum ?: 0)
        requireView().findViewById<TextView>(R.id.whatsAppNumberTv).text = TextResolver.getText(entity.tOperAd?.tReferral?.iShareNum ?: 0)
    }

    private fun updateWhatsAppShare() {
        val abTestService = Axis.getService(ABTestService::class.java)
        val testABInfo = abTestService?.getCurAbInfo()
        // Only videoFlowTest 1 swaps the plain share count for the animated share icon and its
        // count.
        val flag = abTestService != null && testABInfo != null && testABInfo.videoFlowTest == 1
        if (flag) {
            activity?.let {
                requireView().findViewById<SVGAImageView>(R.id.whatsAppShareIv).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.whatsAppNumberTv).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.shareNumberTv).visibility = View.GONE
                // The controller needs an attached activity; without one the icon is shown but no
                // controller exists.
                whatsAppShareHelper = ShareSvgaController(it)
            }
        } else {
            requireView().findViewById<SVGAImageView>(R.id.whatsAppShareIv).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.whatsAppNumberTv).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.shareNumberTv).visibility = View.VISIBLE
        }
    }

    /**
     * Acts only if updateCallMeVisibility already made the button visible; it restarts the
     * animation that onInvisible paused.
     */
    private fun showCallMeButton() {
        val callMeView = requireView().findViewById<LottieAnimationView>(R.id.callMeView)
        if (callMeView.visibility == View.VISIBLE) {
            callMeView.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.callMeTv).visibility = View.VISIBLE
            callMeView.playAnimation()
        }
    }

    private fun updateCallMeVisibility() {
        // -1 stands for no moment and is never added to the set, so the button stays hidden.
        val momentId = momentWrap?.lMomId ?: -1
        if (callMeMomIds.contains(momentId)) {
            requireView().findViewById<LottieAnimationView>(R.id.callMeView).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.callMeTv).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.callMeIv).visibility = View.VISIBLE
            requireView().findViewById<LottieAnimationView>(R.id.callMeView).playAnimation()
        } else {
            requireView().findViewById<LottieAnimationView>(R.id.callMeView).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.callMeTv).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.callMeIv).visibility = View.GONE
            requireView().findViewById<LottieAnimationView>(R.id.callMeView).pauseAnimation()
        }
    }

    fun setFavorNumber(favorNumber:Int) {
        requireView().findViewById<TextView>(R.id.favorNumberTv).text = TextResolver.getText(favorNumber)
    }



    /**
     * Handles results of request code 880 from the media picker: valid picked files are passed,
     * with the template loaded earlier, to the template maker; any missing piece ends it silently.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 880) {
                val imageResults: List<UriResource>? = Axis.getService(
                    IMediaPicker::class.java
                )
                    ?.parseImageResults(
                        880,
                        resultCode,
                        data
                    )
                if (imageResults.isNullOrEmpty()) return

                val localResult = itemViewModel.loadedResult
                val tplConf = localResult?.first
                val tplResourceInfos = localResult?.second

                activity?.also {
                    if (tplConf != null && tplResourceInfos != null && imageResults != null) {
                        val urisSpec: MutableList<Pair<String?, Int?>> = ArrayList()
                        imageResults.forEach {
                            // Entries without a URI path are skipped, so the list can be shorter
                            // than imageResults.
                            if (it != null && it.uri != null && !TextUtils.isEmpty(it.uri.path)) {
                                urisSpec.add(Pair(it.uri.path, it.resourceType))
                            }
                        }
                        Axis.getService(TemplateService::class.java)?.launchTemplateMakerWithSame(
                            it, tplConf, tplResourceInfos, urisSpec
                        )
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Process-wide and in memory only: it lives as long as the process and is shared by every
         * instance.
         */
        val callMeMomIds = HashSet<Long>()

        @JvmStatic
        fun newInstance(enterFrom: String, momentWrap: MomentWrap): OperAdPreviewItemFragment {
            val fragment = OperAdPreviewItemFragment()
            val bundle = Bundle()
            bundle.putString("key_enter_source", enterFrom)
            bundle.putSerializable("key_moment_wrap", momentWrap)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onClick(v: View?) {

        // Repeated fast taps are ignored before any report or navigation.
        if (v != null && ClickUtil.isFastClick(v)) return
        // Only the call-me button logs a click event; every accepted tap then opens the jump URL.
        if (v == requireView().findViewById<LottieAnimationView>(R.id.callMeView)) {
            reportCallMeClick()
        }
        openJumpUrl()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Overrides nothing, so the like taps get SimpleVodPlayerListener's inherited behaviour.
     */
    private class LikeClickListener : SimpleVodPlayerListener() {

    }

}
