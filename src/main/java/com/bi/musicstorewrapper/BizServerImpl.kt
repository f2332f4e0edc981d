/*
 * Drives a video-to-music flow for the music store, together with the login, feedback and settings
 * services. clickVideoToMusic shows a rewarded ad, and only if the reward is granted opens a
 * one-video mp4 picker under request code 925. onMusicStoreActivityResult routes that pick to the
 * cropper under 1224, and routes the crop result to audio extraction. AudioExtractListener then
 * hands a MusicItem back to the MSBaseActivity. rewardGranted, pendingActivity, the duration
 * limits and the shared loading dialog carry state across these asynchronous steps, so
 * clickVideoToMusic must start each run.
 */
package com.bi.musicstorewrapper

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.ads.AdIdConfig
import adservice.AdServiceFactory
import com.ai.fly.login.LoginService
import com.ai.fly.settings.SettingService
import com.bi.baseui.dialog.LoadingDialog
import com.bi.musicstore.music.IBizService
import com.bi.musicstore.music.MSLaunchOption
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.ui.MSBaseActivity
import com.ycloud.api.process.IMediaListener
import com.ycloud.api.process.IVideoExtractorImp
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bi.videoeditor.mediapicker.VideoCropResult
import com.yy.bimodule.resourceselector.resource.ResourceSelector
import com.yy.bimodule.resourceselector.resource.filter.DurationSelectableFilter
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter
import java.io.File
import tv.athena.core.axis.Axis

class BizServerImpl : IBizService {

    /**
     * A single dialog instance, built once and reused by every show call.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Set by the reward callback and read when the ad's last callback runs; reset at the start of
     * each click.
     */
    private var rewardGranted = false
    /**
     * Activity used to reopen the picker when cropping yields no result; cleared when the reward
     * is not granted or when a result has been returned.
     */
    private var pendingActivity: Activity? = null

    /**
     * Defaults only; clickVideoToMusic overwrites both limits from the launch option before any
     * picking or cropping.
     */
    private var maxDurationMs = 30 * 1000L
    private var minDurationMs = 3 * 1000L

    override fun clickVideoToMusic(activity: FragmentActivity, option: MSLaunchOption?) {

        // A null option does nothing at all: no ad, no dialog, no state change.
        if (option == null) return
        rewardGranted = false

        this.minDurationMs = option.minDurationMs
        this.maxDurationMs = minDurationMs

        // Missing ad ids, a null rewarded ad id or no ad service each end the method silently with
        // no UI shown.
        AdIdConfig.getAdmobIds()?.run {
            videoToMusicRewardedAdId?.let { adId ->
                AdServiceFactory.getInstance().getAdService()?.run {
                    val rewardAdService = this.rewardAdService()
                    // The loading dialog appears only when a reward service exists, and the first
                    // callback below dismisses it.
                    if (rewardAdService != null) showLoadingDialog(activity)
                    rewardAdService?.showRewardAd(
                            activity, adId,
                            {
                                dismissLoadingDialog()
                            },
                            {
                                rewardGranted = true
                            },
                            {
                                // The picker opens only if the reward callback ran before this
                                // one; otherwise the run ends and pendingActivity is dropped.
                                if (rewardGranted) {
                                    pendingActivity = activity

                                    // The filters limit picks to mp4 files and to at least
                                    // minDurationMs; the result comes back through request code
                                    // 925.
                                    ResourceSelector
                                            .with(activity)
                                            .showCamera(false)
                                            .type(2)
                                            .multiSelect(false)
                                            .selectableFilter(
                                                    FileTypeSelectableFilter(1, "mp4"),
                                                    DurationSelectableFilter(2, minDurationMs),
                                            )
                                            .requestCode(925)
                                            .start()
                                } else {
                                    pendingActivity = null
                                }
                            })
                }
            }
        }
    }

    private fun cropVideo(activity: FragmentActivity, iVideoPath: String) {
        // The output goes to cacheDir/temp/<millis>.mp4, for example cache/temp/1700000000000.mp4;
        // mkdirs makes sure temp exists before the cropper writes there.
        val tmpOutputPath = File.separator
        val tmpDir = File(activity.cacheDir.absolutePath + tmpOutputPath + "temp")
        tmpDir.mkdirs()
        val saveCropVideoPath = tmpDir.absolutePath + tmpOutputPath + System.currentTimeMillis() + ".mp4"
        val imp = Axis.getService(IMediaPicker::class.java)
        // The cropper is bounded by the same duration limits, and its result returns under request
        // code 1224, which the result handler below expects.
        imp?.startVideoCropperForResult(activity, iVideoPath, saveCropVideoPath, minDurationMs, maxDurationMs, 0, 0, 0, 0, 1224)
    }

    private fun extractAudio(activity: FragmentActivity, result: VideoCropResult?, outputAudioFile: String?) {
        // With either argument null, no dialog is shown and nothing is extracted.
        if (result == null || outputAudioFile == null) return
        val extractor = IVideoExtractorImp()
        // The listener carries the output path, the crop result and the activity, so it can finish
        // the flow once extraction reports back.
        extractor.setMediaListener(AudioExtractListener(outputAudioFile, result, activity, this))
        // The dialog stays up during extraction; the listener dismisses it on end or on error.
        showLoadingDialog(activity)
        extractor.extract(result.outputPath, outputAudioFile)
    }

    override fun gotoFeedbackActivity(activity: Activity, item: MusicItem) {
        val settingService = Axis.getService(SettingService::class.java)
        // The feedback entry is tagged with the music id, for example "musicId:42".
        settingService?.gotoFeedback(activity, 7, "musicId:${item.id}")
    }

    override fun gotoLoginPage(activity: Activity) {
        val loginService = Axis.getService(LoginService::class.java)
        loginService?.gotoLogin(activity, "music_store")
    }

    private fun isMp4(path: String?): Boolean {
        // The match ignores case, so "clip.MP4" passes and "clip.mov" or null fail.
        return path != null && path.endsWith(".mp4", true)
    }

    override fun isLogin(): Boolean {
        // Reports false when no login service is registered.
        return Axis.getService(LoginService::class.java)?.isLogin() ?: false
    }

    private fun showLoadingDialog(activity: FragmentActivity) {
        // Dismissing any showing instance first lets the same dialog be shown again for a new
        // activity.
        loadingDialog?.dismiss()

        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.Builder()
                    .canceledOnTouchOutside(false)
                    .showFullScreen(true)
                    .build()
        }

        loadingDialog?.showDialog(activity)
    }

    @Synchronized
    private fun dismissLoadingDialog() {
        // The dialog is dismissed only while attached to a fragment manager; allowing state loss
        // avoids the exception a plain dismiss throws after the host has saved its state.
        if (loadingDialog?.isAdded == true) {
            loadingDialog?.dismissAllowingStateLoss()
        }
    }

    override fun onMusicStoreActivityResult(activity: FragmentActivity, requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            // a video was picked in the resource selector
            925 -> {
                val imp = Axis.getService(IMediaPicker::class.java) ?: return
                // A null, empty or non-mp4 path ends the flow here without reopening the picker.
                var iVideoPath = imp.parseMediaResult(requestCode, resultCode, intent)
                if (iVideoPath != null && iVideoPath.isNotEmpty() && isMp4(iVideoPath)) {
                    cropVideo(activity, iVideoPath)
                }
            }
            // the cropped video came back from the cropper
            1224 -> {
                val imp = Axis.getService(IMediaPicker::class.java) ?: return
                val result = imp.parseVideoCropResult(requestCode, resultCode, intent)
                // A null crop result sends the user back to the picker while pendingActivity is
                // set; if it is null, the code falls through and extractAudio returns at once on
                // the null result.
                if (result == null) {
                    pendingActivity?.run {
                        ResourceSelector
                                .with(this)
                                .showCamera(false)
                                .type(2)
                                .multiSelect(false)
                                .selectableFilter(
                                        FileTypeSelectableFilter(1, "mp4"),
                                        DurationSelectableFilter(2, minDurationMs)
                                )
                                .requestCode(925)
                                .start()
                        return
                    }
                }

                println("videoPath：" + result?.outputPath)
                val tmpOutputPath = File.separator
                // The audio is written as <millis>.wav into the same temp directory that cropVideo
                // creates.
                val saveCropVideoPath = activity.cacheDir.absolutePath + tmpOutputPath + "temp" + tmpOutputPath + System.currentTimeMillis() + ".wav"
                extractAudio(activity, result, saveCropVideoPath)
            }
        }
    }

    /**
     * Bridges the extractor's callbacks back to BizServerImpl, moving the completion work onto the
     * main thread.
     */
    class AudioExtractListener(
            private val outputFile: String,
            private val result: VideoCropResult,
            private val activity: FragmentActivity,
            private val impl: BizServerImpl
    ) : IMediaListener {
        override fun onProgress(progress: Float) {

        }

        override fun onEnd() {
            // Posting to the main looper keeps the dialog and activity work on the UI thread,
            // whatever thread the extractor reports from.
            Handler(Looper.getMainLooper()).post { returnMusicResult(outputFile, result, activity, impl) }
            println("outputAudioFile：" + outputFile)
        }

        override fun onError(errorCode: Int, message: String) {
            // On error only the dialog is dismissed; pendingActivity is kept and no result is
            // returned.
            Handler(Looper.getMainLooper()).post { impl.dismissLoadingDialog() }
        }

        override fun onExtraInfo(extraCode: Int, message: String) {

        }

        companion object {
            /**
             * Wraps the extracted audio in a MusicItem and returns it; the activity must be an
             * MSBaseActivity, or the cast throws.
             */
            fun returnMusicResult(audioPath: String, result: VideoCropResult, activity: FragmentActivity, impl: BizServerImpl) {
                val item = MusicItem().apply {
                    this.name = "music"
                    this.singer = "music"
                    // Durations are whole seconds by integer division, so 12500 ms becomes 12.
                    this.musicDuration = result.durationMs / 1000
                    this.musicPath = audioPath
                }
                (activity as MSBaseActivity).returnResult(item, 0, (result.durationMs / 1000).toInt())
                impl.dismissLoadingDialog()
                // Clearing pendingActivity ends the run, so a later null crop result will not
                // reopen the picker.
                impl.pendingActivity = null
            }
        }
    }
}
