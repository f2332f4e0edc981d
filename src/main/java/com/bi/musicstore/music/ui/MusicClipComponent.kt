/*
 * Shows a bottom dialog where the user scrolls a waveform to pick where a clip of fixed length (in
 * seconds) starts in a track, hears it, and then either reports the chosen range or first cuts the
 * audio to a file. newInstance packs the item and clip length into arguments, and onCreate reads
 * them back with the track length in milliseconds. onViewCreated wires the wave view and buttons,
 * starts playback and applies beat data. Scroll callbacks keep mMusicStartPosition and the time
 * labels current, and the done button either reports straight away or runs the cropper, whose
 * callbacks post back to the main thread.
 */
package com.bi.musicstore.music.ui

import android.app.Dialog
import android.content.DialogInterface
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.beat.MSBeatManager
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.ui.widget.BaseDialogFragment
import com.bi.musicstore.music.ui.widget.MSProgressDialog
import com.bi.musicstore.music.ui.widget.MusicWaveLayout
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.bi.musicstore.music.utils.MyMusicCropper
import com.bi.musicstore.music.utils.NoDoubleClickListener

import java.security.InvalidParameterException

import com.ycloud.api.process.IMediaListener

import io.reactivex.disposables.Disposable

import app.log2.Logger

import tv.athena.util.common.DimensionUtils
import tv.athena.util.common.SegmentClass
import tv.athena.util.toast.ToastHelper

/**
 * Acts as its own wave scroll listener, so the start position only changes through
 * onMusicScrolling.
 */
class MusicClipComponent : BaseDialogFragment(),
    MusicWaveLayout.OnMusicScrollListener {
    /**
     * 音乐item
     */
    private var musicItem: MusicItem? = null

    /**
     * 切分时长
     */
    private var mClipDurationS: Long = 0
    /**
     * Copied from musicItem in onCreate, which throws first if the path is null, so it is set for
     * the whole view lifetime.
     */
    private var musicPath: String? = null
    /**
     * 用户滑动的音乐开始位置
     */
    private var mMusicStartPosition = 0
    /**
     * 音乐的时长
     */
    private var mMusicDurationMs: Long = 0

    /**
     * Cropper callbacks are posted here so dialog and listener work runs on the main thread,
     * whatever thread reports them.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    private var progressDialog: MSProgressDialog? = null

    private var musicCropper: MyMusicCropper? = null

    private var defaultConfigDisposable: Disposable? = null
    private var beatConfigDisposable: Disposable? = null

    private var onActionListener: OnMusicActionListener? = null

    /**
     * Set when initStartMusic or the first finished scroll starts playback, so onMusicScrollDone
     * starts it only when this is false.
     */
    private var hasPlayMusic = false

    /**
     * Dropping the listener after close, done or error keeps later callbacks from reporting to it
     * again.
     */
    private fun clearEnv() {
        if (onActionListener != null) {
            onActionListener = null
        }
    }

    /**
     * Reads the duration metadata as a millisecond string, so "183000" gives 183000; a missing
     * key, an unreadable file or a non-numeric value gives null. The retriever is released in
     * finally even when parsing throws.
     */
    private fun getDuration(filePath: String): Long? {
        return try {
            val retr = MediaMetadataRetriever()
            try {
                retr.setDataSource(filePath)
                val duration: String? = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                duration?.toLong()
            } finally {
                retr.release()
            }
        } catch (e: Exception) {
            Logger.debugDefault(TAG, "getDuration error=$e")
            null
        }
    }

    /**
     * dismissAllowingStateLoss lets this run from cropper callbacks that may arrive after state
     * was saved; any failure is only printed.
     */
    private fun hide() {
        try {
            hideProgressDialog()
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun hideProgressDialog() {
        progressDialog?.let {
            if (it.isShowing) {
                progressDialog?.dismiss()
            }
        }
    }

    private fun initListeners() {
        // 取消
        requireView().findViewById<ImageView>(R.id.cancelBtn).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                MSAudioPlayer.stop()
                // Reports the track length in whole seconds, truncated, so 183900 ms gives 183.
                onActionListener?.onMusicActionClose(musicItem!!, (mMusicDurationMs / 1000).toInt())
                clearEnv()
                hide()
            }
        })

        // 完成
        requireView().findViewById<AppCompatImageView>(R.id.actionBtn).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                // Without a listener the done button does nothing, and the dialog stays open.
                if (onActionListener != null) {
                    MSAudioPlayer.stop()
                    // Caps the clip at the track length: a 30 s clip on a 183000 ms track stays
                    // 30, on a 20000 ms track it becomes 20.
                    val clipDurationS: Long = minOf(mClipDurationS, mMusicDurationMs / 1000)
                    //  最后再切mp3
                    if (MSServices.launchOption?.needRealClip != false) {
                        startCrop(musicPath, mMusicStartPosition, mClipDurationS.toInt())
                    } else {
                        onActionListener?.onMusicActionDone(musicItem!!, mMusicStartPosition, clipDurationS.toInt())
                        clearEnv()
                        hide()
                    }
                }
            }
        })
    }

    /**
     * Both branches go on to initStartMusic; a null beat list clears any beat marks on the wave
     * view.
     */
    private fun initMusicData() {
        musicItem?.let { music ->
            val configInCache = MSBeatManager.getMusicBeatConfigFromCache(music.id)
            if (configInCache != null) {
                Logger.debugf(TAG, "MusicBeatConfig id %s name %s has beat config", music.id, music.name)
                requireView().findViewById<MusicWaveLayout>(R.id.waveView)?.setBeatData(configInCache.mPcmInfos)
                initStartMusic()
            } else {
                Logger.warnf(TAG, "MusicBeatConfig id %s name %s no beat config", music.id, music.name)
                requireView().findViewById<MusicWaveLayout>(R.id.waveView)?.setBeatData(null)
                initStartMusic()
            }
        }
    }

    /**
     * Plays the track from the start, so the end label shows just the clip length.
     */
    private fun initMusicUI() {
        MSAudioPlayer.play(musicPath, musicItem)

        requireView().findViewById<TextView>(R.id.startTimeTv)?.let {
            it.text = MusicStoreUtils.formatTimeText(0)
        }
        // 设置总时长
        requireView().findViewById<TextView>(R.id.endTimeTv)?.let {
            it.text = MusicStoreUtils.formatTimeText(mClipDurationS)
        }

        // 设置音频时长
        requireView().findViewById<MusicWaveLayout>(R.id.waveView)?.setMusicDuration(mMusicDurationMs.toInt())
        // 设置不能滑动时提示
        if (mMusicDurationMs < mClipDurationS * 1000) {
            requireView().findViewById<TextView>(R.id.clipTv)?.let {
                it.setText(R.string.music_store_clip_refused_scrolled)
            }
        } else {
            requireView().findViewById<TextView>(R.id.clipTv)?.let {
                it.setText(R.string.music_store_clip_can_scrolled)
            }
        }
    }

    /**
     * A start position above 0 means the wave was already scrolled, so it is moved back there
     * instead of playing from 0.
     */
    private fun initStartMusic() {
        if (mMusicStartPosition > 0) {
            requireView().findViewById<MusicWaveLayout>(R.id.waveView)?.scrollToByTime(mMusicStartPosition)
        } else {
            MSAudioPlayer.play(musicPath, musicItem)
            hasPlayMusic = true
            requireView().findViewById<MusicWaveLayout>(R.id.waveView)?.start(0)
        }
    }

    private fun initViews() {
        val waveLayout = requireView().findViewById<MusicWaveLayout>(R.id.waveView)
        waveLayout?.let { waveView ->
            waveView.setOnMusicScrollListener(this)
            // Gives the wave view the clip length in seconds, which sets how wide the selected
            // window is.
            waveView.setCutMusicDuring(mClipDurationS.toInt())
            waveView.setOnePageWidth(SegmentClass.getScreenWidth())
        }
    }

    /**
     * Run again in onResume so full-screen and hidden navigation bars are reapplied when the
     * dialog comes back.
     */
    private fun setImmersiveSticky() {
        dialog?.window?.let {
            it.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                it.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN or  // hide Status Bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or  // hide nav bar
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            }
        }
    }

    /**
     * Does nothing when the activity is gone or finishing; otherwise it reuses one dialog and
     * resets its progress to 0 before showing it.
     */
    private fun showProgressDialog() {
        val currentActivity = activity
        if (currentActivity == null || currentActivity.isDestroyed || currentActivity.isFinishing) {
            return
        }
        if (progressDialog == null) {
            progressDialog = MSProgressDialog(currentActivity)
            progressDialog?.setMessage(null)
            progressDialog?.setCanceledOnTouchOutside(false)
        }
        progressDialog?.setProgress(0)
        if (progressDialog?.isShowing == false) {
            progressDialog?.show()
        }
    }

    /**
     * startServiceX is the start in milliseconds and is passed in whole seconds, so 45500 becomes
     * 45. The output path is stored on musicItem before cropping starts, so the listener finds it
     * on the item in onEnd.
     */
    private fun startCrop(videoPath: String?, startServiceX: Int, clipDurationS: Int) {
        musicCropper = MyMusicCropper()
        musicCropper?.setMediaListener(object : IMediaListener {
            override fun onProgress(progress: Float) {
                // Scales the reported progress by 100 and truncates it, so 0.427 shows 42.
                handler.post { progressDialog?.setProgress((progress * 100).toInt()) }
            }

            override fun onEnd() {
                handler.post(Runnable {
                    hideProgressDialog()

                    val clipDurationS: Long = minOf(mClipDurationS, mMusicDurationMs / 1000)
                    onActionListener?.onMusicActionDone(musicItem!!, mMusicStartPosition, clipDurationS.toInt())
                    // The fragment may already be removed by the time the posted block runs, so
                    // hide is skipped then, while the listener is still told.
                    if (isAdded) {
                        hide()
                    }
                    clearEnv()
                })

            }

            // On failure the user gets a toast and the dialog closes without onMusicActionDone
            // being called.
            override fun onError(code: Int, message: String?) {
                Logger.debug(TAG, "onError() called with: code = $code, message = $message")
                handler.post {
                    ToastHelper.showResource(R.string.music_store_crop_music_fail)
                    if (progressDialog?.isShowing == true) {
                        progressDialog?.dismiss()
                    }
                    if (isAdded) {
                        hide()
                    }
                    clearEnv()
                }
            }

            override fun onExtraInfo(code: Int, message: String?) {}
        })
        showProgressDialog()
        val output = MusicStoreUtils.getCropOutputPath()
        musicItem?.musicClipPath = output
        musicCropper?.startCrop(videoPath, startServiceX / 1000, clipDurationS, output)
    }

    /**
     * Back press or outside touch cancels the dialog, so playback is stopped here.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        MSAudioPlayer.stop()
    }

    /** Told when the dialog goes away; the dialog itself is made only when the fragment shows. */
    var onDismissListener: DialogInterface.OnDismissListener? = null

    /**
     * Forwards to onDismissListener after the base class has handled the dismiss.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(dialog)
    }

    /**
     * Throws InvalidParameterException when the item or its path is missing, so every later
     * musicItem!! holds. A duration that cannot be read leaves mMusicDurationMs at 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar)
        arguments?.let {
            musicItem = it.getParcelable(KEY_MUSIC_ITEM)
            mClipDurationS = it.getLong(KEY_CLIP_DURATION_S)
        }
        if (musicItem?.musicPath == null) {
            throw InvalidParameterException("music item or path is null.")
        }
        musicPath = musicItem?.musicPath
        getDuration(musicPath!!)?.let {
            mMusicDurationMs = it
        }
    }

    /**
     * The window is 172 dp tall at the bottom with a transparent background. FLAG_NOT_FOCUSABLE
     * set here is cleared again in onStart.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.let {
            it.setWindowAnimations(R.style.MusicStoreClipDialogAnimation)
            it.setBackgroundDrawableResource(android.R.color.transparent)
            it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            it.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(172f))
            it.setGravity(Gravity.BOTTOM)
        }
        setImmersiveSticky()
        return dialog    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return MSServices.getThemeLayoutInflater4Fragment(this).inflate(R.layout.music_store_dialog_clip, container, false)
    }

    /**
     * Cancels and releases any running crop so no callbacks reach a destroyed fragment, then drops
     * the listener.
     */
    override fun onDestroy() {

        beatConfigDisposable?.let { disposable ->
            if (!disposable.isDisposed) {
                disposable.dispose()
                beatConfigDisposable = null
            }
        }

        defaultConfigDisposable?.let { disposable ->
            if (!disposable.isDisposed) {
                disposable.dispose()
                defaultConfigDisposable = null
            }
        }

        musicCropper?.cancel()
        musicCropper?.release()

        // the view is usually already gone at this point
        view?.findViewById<MusicWaveLayout>(R.id.waveView)?.onDestroy()

        clearEnv()
        super.onDestroy()
    }

    /**
     * Starts playback if it has not started yet, seeks to the chosen start and restarts the wave
     * animation for the scrolled length.
     */
    override fun onMusicScrollDone(startPositionMs: Int, scrollDurationMs: Int) {
        if (!hasPlayMusic) {
            MSAudioPlayer.play(musicPath, musicItem)
            hasPlayMusic = true
        }
        MSAudioPlayer.seekTo(startPositionMs)
        requireView().findViewById<MusicWaveLayout>(R.id.waveView)?.start(scrollDurationMs)
    }

    override fun onMusicScrolling(startPositionMs: Int) {
        mMusicStartPosition = startPositionMs
        // 设置开始时间
        val startPositionS = (startPositionMs / 1000).toLong()
        requireView().findViewById<TextView>(R.id.startTimeTv)?.let {
            it.text = MusicStoreUtils.formatTimeText(startPositionS)
        }
        // 设置总时长
        val endTimeMs = startPositionS + mClipDurationS
        requireView().findViewById<TextView>(R.id.endTimeTv)?.let {
            it.text = MusicStoreUtils.formatTimeText(endTimeMs)
        }
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<MusicWaveLayout>(R.id.waveView)?.resume()
        setImmersiveSticky()
    }

    /**
     * Sets dim to 0.7 and clears the NOT_FOCUSABLE flag from onCreateDialog so the dialog can take
     * input.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            val layoutParams = it.attributes
            layoutParams.dimAmount = 0.7f
            it.attributes = layoutParams
            it.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    /**
     * Pauses the wave view whenever the fragment stops; onResume resumes it.
     */
    override fun onStop() {
        super.onStop()
        requireView().findViewById<MusicWaveLayout>(R.id.waveView)?.stop(true)
    }

    /**
     * Views and buttons are wired before playback starts, and checkBeatConfig runs before
     * initMusicData reads the beat cache.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initListeners()
        initMusicUI()
        MSBeatManager.checkBeatConfig(musicItem)
        initMusicData()
    }

    /**
     * The listener is a plain field, not an argument, so a fragment recreated from saved state has
     * none until it is set again.
     */
    fun setOnMusicActionListener(listener: OnMusicActionListener?) {
        this.onActionListener = listener
    }

    companion object {
        const val KEY_MUSIC_ITEM = "key_music_item"
        const val KEY_CATEGORY_ID = "key_category_id"
        const val KEY_CLIP_DURATION_S = "key_clip_duration_s"
        const val TAG = "MusicClipComponent"

        /**
         * 创建实例.
         */
        fun newInstance(musicItem: MusicItem?, clipDurationS: Long, listener: OnMusicActionListener?): MusicClipComponent {
            return MusicClipComponent().apply {
                setOnMusicActionListener(listener)
                arguments = Bundle().apply {
                    putParcelable(KEY_MUSIC_ITEM, musicItem)
                    putLong(KEY_CLIP_DURATION_S, clipDurationS)
                }
            }
        }
    }


}
