/*
 * Shows one video moment in a fragment, with its cover image, playback while the fragment is
 * visible, and share, download and post buttons. newInstance packs the moment and an entry source
 * into arguments, and onCreate reads them back. lazyInit then draws the cover, and onVisible
 * attaches the host activity's shared player to this fragment's player view and starts loading.
 * onInvisible pauses that player. Posting goes through the view model, whose LoadState stream
 * drives ProgressObserver; it shows a progress dialog that advances on its own timer and also
 * jumps forward on real progress reports. initView must run before onVisible, because the player
 * is only reachable through the provider captured there.
 */
package com.ai.fly.video.look

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.widget.CommonProgressDialog
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.common.mvvm.LoadState
import com.ai.fly.login.LoginService
import com.ai.fly.video.BaseSupportFragment
import app.performer.PerformerProvider
import com.ai.fly.video.R
import com.ai.fly.video.VideoCheckCallback
import com.ai.fly.video.share.VideoShareBottomDialogFragment
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.FastClickUtil
import com.dralavo.commonutil.util.HashUtil
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.imageloader.ImageLoader
import com.ai.fly.video.widget.PreviewVodView
import post.AlertDialogHelper
import app.channel.VideoPreviewHelper
import analytics.Analytics
import videosize.VideoSizeUtil
import java.io.File
import java.util.HashMap
import tv.athena.core.axis.Axis

class VideoLookItemFragment : BaseSupportFragment(),
    View.OnClickListener {

    /**
     * Created on first access and scoped to this fragment, so download and post state are kept per
     * page.
     */
    private val viewModel: VideoLookItemViewModel by lazy {
        ViewModelProviders.of(this)[VideoLookItemViewModel::class.java]
    }

    /**
     * Set in onVisible only when a player exists, and reused by onInvisible to measure how long
     * the page stayed visible.
     */
    private var startTime = 0L
    private var moment: MomentWrap? = null
    private var performerFetcher: PerformerProvider? = null

    /**
     * Each of these looks the view up again on every access through requireView, so they may only
     * be read between view creation and view destruction.
     */
    private val vodPlayerView get() = requireView().findViewById<PreviewVodView>(R.id.vodPlayerView)
    private val videoShareIv get() = requireView().findViewById<View>(R.id.videoShareIv)
    private val downloadIv get() = requireView().findViewById<View>(R.id.downloadIv)
    private val postIv get() = requireView().findViewById<View>(R.id.postIv)

    private val rootLayoutId: Int = R.layout.video_look_fragment
    override fun getRootLayoutId(): Int = rootLayoutId

    override fun initListener() {
        videoShareIv.setOnClickListener(this)
        downloadIv.setOnClickListener(this)
        postIv.setOnClickListener(this)

        // Observed with the fragment as lifecycle owner, so toasts stop arriving once the fragment
        // is destroyed.
        viewModel.downloadResult.observe(this) { result ->
            showSaveResultToast(result)
        }
        viewModel.postState.observe(this, progressObserver)
    }

    private fun showSaveResultToast(result: Pair<Boolean, String>?) {
        // A null result shows no toast at all.
        if (result == null) return
        if (result.first) {
            ToastUtil.showSuccess(R.string.str_save_success)
        } else {
            ToastUtil.showFailure(R.string.str_save_image_fail)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // If the host activity does not implement PerformerProvider, performerFetcher stays null
        // and every playback step in this class is skipped.
        if (activity is PerformerProvider) {
            performerFetcher = activity as PerformerProvider
        }
    }

    override fun lazyInit(savedInstanceState: Bundle?) {
        // moment was already read from arguments in onCreate, so this only draws the cover for it.
        bindMoment(moment)
    }

    override fun onInvisible() {
        val endTime = SystemClock.elapsedRealtime()
        // Integer division truncates, so 12,500 ms visible reports as 12 seconds.
        val duration = (endTime - startTime) / 1000  // 秒
        // Restarting the clock here means a later report counts only the time since this point.
        startTime = endTime
        reportElapsedSeconds(duration.toInt())
        performerFetcher?.getPerformer()?.pause()
    }

    fun reportElapsedSeconds(duration: Int) {}

    override fun onVisible() {
        performerFetcher?.getPerformer()?.let {
            startTime = SystemClock.elapsedRealtime()
            onPlaybackStart()
            // Missing dimensions are passed as 0 and left to VideoSizeUtil to size.
            val widthHeight = calculateVideoSize(moment?.tVideo?.iWidth ?: 0, moment?.tVideo?.iHeight ?: 0)
            it.attachTextureView(
                vodPlayerView.textureParent,
                RelativeLayout.LayoutParams(widthHeight[0], widthHeight[1])
            )
            // The player is shared through the activity, so each page that becomes visible
            // re-attaches it to its own texture parent and view.
            it.bindPlayerView(vodPlayerView)
            vodPlayerView.viewAction = it
        }
        // Loading runs even when no player exists, but loadVideo then returns without doing
        // anything.
        loadVideo()
        moment?.let {
            // Uses the moment id to clear its new flag each time the page becomes visible.
            viewModel.clearNewFlag(it.lMomId)
        }
    }

    fun onPlaybackStart() {}

    private fun calculateVideoSize(videoWidth: Int, videoHeight: Int): IntArray {
        return VideoSizeUtil.calculateListVideoWidthHeight(videoWidth, videoHeight)
    }

    private fun createCoverView(coverUrl: String?): ImageView {
        return ImageView(this.activity).apply {
            // Uses the same size as the player texture, so the cover lines up with the video.
            val widthHeight = calculateVideoSize(moment?.tVideo?.iWidth ?: 0, moment?.tVideo?.iHeight ?: 0)
            val layoutParams = RelativeLayout.LayoutParams(
                widthHeight[0],
                widthHeight[1]
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            setLayoutParams(layoutParams)
            scaleType = ImageView.ScaleType.CENTER_CROP

            // With a null URL the ImageView is still added, but nothing is loaded into it.
            if (coverUrl != null) {
                ImageLoader.with(this@VideoLookItemFragment)
                    .load(this, coverUrl, R.drawable.default_cover_bg_no_corner)
            }
        }
    }

    private fun loadVideo() {
        // A hidden fragment or a missing moment loads nothing.
        if (isHidden) return
        moment ?: return
        val videoObj = moment?.tVideo

        val originUrl = videoObj?.sVideoUrl
        val quicVideoUrl = videoObj?.sQuicVideoUrl

        // Needs at least one of the two URLs; with both empty there is nothing to play.
        if (TextUtils.isEmpty(quicVideoUrl) && TextUtils.isEmpty(originUrl)) {
            return
        }

        performerFetcher?.getPerformer()?.let { performer ->
            if (performer.isPlaying()) return
            // Prefers the quic URL; for example, an empty quic URL with origin "a" picks "a".
            val videoUrl = when {
                !TextUtils.isEmpty(quicVideoUrl) -> quicVideoUrl
                !TextUtils.isEmpty(originUrl) -> originUrl
                else -> null
            }

            // Only tells the view when the chosen URL is the one the player already holds;
            // playback is still requested below.
            if (videoUrl != null && videoUrl == performer.getPlayingUrl()) {
                vodPlayerView.onChangeToSameUrl()
            }

            // The callback receives a URL and forwards it, with the original URL and the
            // transcoded variants, to tryPlayMatchingVideo on the same player.
            vodPlayerView.setVideoPlayerViewCallBack(VideoCheckCallback { url, width, height ->
                VideoPreviewHelper.tryPlayMatchingVideo(
                    performer,
                    url,
                    originUrl,
                    "",
                    VideoPreviewHelper.toPreviewVideos(moment?.tVideo?.vTransVideo)
                )
            })

            VideoPreviewHelper.playPreferredVideo(
                performer,
                originUrl,
                quicVideoUrl,
                VideoPreviewHelper.toPreviewVideos(moment?.tVideo?.vTransVideo),
            )
        }
    }

    private fun showCover(videoUrl: String?, coverUrl: String?) {
        if (isHidden) return
        moment ?: return
        // An empty cover URL falls back to the video URL as the image source.
        vodPlayerView.addCoverView(createCoverView(if (!TextUtils.isEmpty(coverUrl)) coverUrl else videoUrl))
    }

    private val progressObserver = ProgressObserver()
    private var progressDialog: CommonProgressDialog? = null

    /**
     * A null moment leaves the current one and its cover unchanged.
     */
    private fun bindMoment(data: MomentWrap?) {
        if (data == null) return
        moment = data
        showCover(data.tVideo?.sVideoUrl, data.tVideo?.sCoverUrl)
    }

    override fun onClick(v: View?) {
        // Ignores repeated taps on the same view that FastClickUtil counts as too quick.
        if (v != null && FastClickUtil.isFastClick(v)) return

        when (v?.id) {
            R.id.videoShareIv -> {
                // Sharing needs both an attached activity and a moment.
                activity?.let { host -> moment?.let { VideoShareBottomDialogFragment.show(host.supportFragmentManager, enterSource, it) } }
            }
            R.id.downloadIv -> {
                // onDownloadStarted is called even when moment is null and no download was
                // requested.
                moment?.let { viewModel.downloadMoment(it) }
                onDownloadStarted()
            }
            R.id.postIv -> {
                // Without login, opens the login flow with the "videoLook" source and stops, so
                // nothing is reported or posted.
                if (!viewModel.isLoggedIn) {
                    Axis.getService(LoginService::class.java)?.apply {
                        gotoLogin(activity, "videoLook")
                    }
                    return
                }

                // A post that already succeeded is not repeated; only a toast is shown.
                if (viewModel.isPostSuccess) {
                    ToastUtil.showSuccess(R.string.str_app_had_post_video)
                    return
                }

                val params = HashMap<String, String>()
                // The string templates write "null" when the service or its value is missing.
                params["uid"] = "${Axis.getService(LoginService::class.java)?.uid}"
                params["country"] = "${Axis.getService(CommonService::class.java)?.country}"
                params["fromStr"] = "videoLook"
                Analytics.getInstance().onEvent("videoLookPostClick", "content", params)
                startPublish()
            }
        }
    }

    private fun startPublish() {
        // Without video data there is nothing to post.
        val tVideoObj = moment?.tVideo ?: return

        val videoPath = tVideoObj.sVideoUrl
        val coverPath = getTempCoverPath(videoPath)
        // Stops when the video URL is empty or no cache directory is available for the cover.
        if (TextUtils.isEmpty(tVideoObj.sVideoUrl) || TextUtils.isEmpty(coverPath)) return
        val postParam = AlertDialogHelper(2, tVideoObj.sVideoUrl, coverPath)
        viewModel.postVideo(postParam)
    }

    /**
     * The same URL always maps to the same path, "vfly_" plus the URL's hash plus ".jpg" inside
     * the temp cache directory; the method returns null when that directory is missing or the URL
     * is empty.
     */
    private fun getTempCoverPath(videoUrl: String): String? {
        val dirFile = AppCacheFileUtil.getCacheDir("temp")
        return if (dirFile == null || !dirFile.exists() || TextUtils.isEmpty(videoUrl)) null
        else File(dirFile, "vfly_" + HashUtil.hash(videoUrl) + ".jpg").absolutePath
    }

    /**
     * Turns the post LoadState stream into dialog updates, adding a simulated progress timer on
     * the main looper so the bar keeps moving between real reports.
     */
    inner class ProgressObserver : Observer<LoadState> {

        private var startTime: Long = 0
        private var targetProgress: Int = 0
        private var progress: Int = 0

        private val progressHandler: Handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == 0) {
                    // Clears any queued tick first, so only one chain of ticks runs at a time.
                    removeMessages(0)
                    progress++
                    progress = progress.coerceAtMost(100)
                    updateProgress(progress)
                    scheduleNextTick()
                }
            }
        }

        fun cancelTimer() {
            progressHandler.removeMessages(0)
        }

        override fun onChanged(value: LoadState?) {
            // A null state is ignored.
            if (value == null) return
            when (value.state) {
                LoadState.STATE_SUCCESS -> {
                    cancelTimer()
                    dismissProgressDialog()
                    ToastUtil.showSuccess(R.string.material_video_post_success)
                    // The time is measured from the last loading state, which reset startTime.
                    val costTime = SystemClock.elapsedRealtime() - startTime
                    viewModel.reportPostStatus("videoLookPostSuceess", "video_look",  costTime)
                    onPostSuccess()
                }
                LoadState.STATE_ERROR -> {
                    cancelTimer()
                    dismissProgressDialog()
                    ToastUtil.showFailure(R.string.material_video_post_fail)
                    //埋点
                    val costTime = SystemClock.elapsedRealtime() - startTime
                    viewModel.reportPostError(moment?.tVideo?.sVideoUrl ?: "", "video_look", costTime, value.error)
                    viewModel.reportPostStatus("videoLookPostFail", "video_look",  costTime)
                }
                LoadState.STATE_PROGRESS -> {
                    // Real progress is a fraction, so 0.62 becomes 62; taking the max keeps the
                    // bar from ever moving backward past simulated ticks.
                    targetProgress = (value.progress * 100).toInt()
                    progress = Math.max(targetProgress, progress)
                    updateProgress(progress)
                }
                LoadState.STATE_LOADING -> {
                    // Resets the timer's starting point and its progress for each new post.
                    startTime = SystemClock.elapsedRealtime()
                    progress = 0
                    showProgressDialog()
                    scheduleNextTick()
                }
            }
        }

        /**
         * The ticks slow down as they go: below 50 they come every 100 to 399 ms, below 75 every 2
         * s, below 95 every 3 s. At 95 they stop, so only a real progress report or a final state
         * moves the dialog after that.
         */
        private fun scheduleNextTick() {
            when {
                progress < 50 -> {
                    progressHandler.sendEmptyMessageDelayed(0, 100 + (Math.random() * 300).toInt().toLong())
                }
                progress < 75 -> {
                    progressHandler.sendEmptyMessageDelayed(0, 2000)
                }
                progress < 95 -> {
                    progressHandler.sendEmptyMessageDelayed(0, 3000)
                }
                else -> {
                    progressHandler.removeMessages(0)
                }
            }
        }
    }

    private fun showProgressDialog() {
        // The dialog is created once and reused; each new post resets its message and progress to
        // 0.
        if (progressDialog == null) {
            progressDialog = activity?.let { CommonProgressDialog(it) }
            progressDialog?.setCanceledOnTouchOutside(false)
        }
        progressDialog?.setMessage(R.string.str_app_post_video_ing)
        progressDialog?.setProgress(0)

        // Cancelling closes the dialog, cancels the post in the view model and reports a cost of
        // -1.
        progressDialog?.setOnCancelListener {
            dismissProgressDialog()
            ToastUtil.showInfo(R.string.str_app_cancel_generate)
            viewModel.cancelPost()
            viewModel.reportPostStatus("videoLookPostCancel", "video_look",  -1)
        }
        // Avoids calling show on a dialog that is already visible.
        if (progressDialog?.isShowing != true) {
            progressDialog?.show()
        }
    }

    private fun dismissProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            // Any exception thrown while dismissing is caught and ignored.
            try {
                progressDialog?.dismiss()
            } catch (e: Exception) {

            }
        }
    }

    private fun updateProgress(progress: Int) {
        // Skips the update when the dialog is hidden or the fragment is detached.
        if (progressDialog?.isShowing == true && isAdded) {
            progressDialog?.setProgress(progress)
        }
    }

    fun onPostSuccess() {}

    fun onDownloadStarted() {}

    /**
     * Remains "none" unless the arguments supply a source; it is passed along when sharing.
     */
    private var enterSource: String = "none"

    companion object {

        @JvmStatic
        fun newInstance(enterSource: String, moment: MomentWrap): VideoLookItemFragment {
            return VideoLookItemFragment().apply {
                val bundle = Bundle()
                bundle.putString(KEY_ENTER_SOURCE, enterSource)
                bundle.putSerializable(KEY_MOMENT_WRAP, moment)
                arguments = bundle
            }
        }

        const val KEY_ENTER_SOURCE = "key_enter_source"
        const val KEY_MOMENT_WRAP = "key_moment_wrap"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getString(KEY_ENTER_SOURCE)?.let {
            enterSource = it
        }
        // The non-null cast requires the moment argument, which newInstance always stores.
        moment = arguments?.getSerializable(KEY_MOMENT_WRAP) as MomentWrap
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes pending ticks so the handler does not touch the dialog after the fragment is
        // gone.
        progressObserver.cancelTimer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
