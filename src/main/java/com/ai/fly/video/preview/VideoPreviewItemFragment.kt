/*
 * Shows one moment in the preview pager. When the page becomes visible it borrows the activity's
 * shared performer, attaches the performer's texture to this page's vod view and plays the moment.
 * When the page is hidden it stops playback and reports the seconds watched since the first frame.
 * Counts, download state and make-the-same loads come from the ViewModel as LiveData tied to the
 * view's lifecycle, and the makingSame flag lets only this page's own request act on them.
 */
package com.ai.fly.video.preview

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.common.mvvm.LoadState
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.video.BaseSupportFragment
import com.ai.fly.video.MomentActionListener
import com.ai.fly.video.R
import com.ai.fly.video.share.VideoShareBottomDialogFragment
import com.ai.fly.video.widget.PreviewVodView
import com.bi.basesdk.pojo.MaterialItem
import com.bumptech.glide.Glide
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.templatemaker.TemplateService
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import event.MomentSelectEvent
import org.greenrobot.eventbus.EventBus
import tv.athena.core.axis.Axis
import vodplayer.SimpleVodPlayerListener

/**
 * One moment of the feed: its video on the screen's shared performer while the page is shown, its
 * counts, download to the gallery, the share sheet, make-the-same, and a long press for the report menu.
 */
class VideoPreviewItemFragment : BaseSupportFragment() {

    companion object {
        private const val KEY_ENTER_FROM = "key_enter_from"
        private const val KEY_MOMENT = "key_moment"
        /**
         * Request code of the picker opened by make-the-same; onActivityResult ignores any other
         * code.
         */
        private const val REQUEST_PICK = 880

        @JvmStatic
        fun newInstance(enterFrom: String, moment: MomentWrap): VideoPreviewItemFragment =
            VideoPreviewItemFragment().apply {
                // The moment travels as a Serializable in the arguments, which are kept when the
                // fragment is recreated.
                arguments = Bundle().apply {
                    putString(KEY_ENTER_FROM, enterFrom)
                    putSerializable(KEY_MOMENT, moment)
                }
            }
    }

    /**
     * Scoped to this fragment, so each page has its own ViewModel.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(VideoPreviewItemViewModel::class.java) }
    private var moment: MomentWrap? = null
    private var enterFrom = "enter_from_popular"
    /**
     * Elapsed-realtime time of the first frame in the current showing. 0 means no frame yet, and
     * onInvisible then reports nothing.
     */
    private var firstFrameAt = 0L
    /**
     * Set when make-the-same starts and cleared by the load that answers it. A stored LiveData
     * value delivered again to a new observer therefore doesn't reopen the picker or the editor.
     */
    private var makingSame = false
    /**
     * Null when the host activity isn't a MomentActionListener; playback then doesn't start.
     */
    private val fetcher get() = activity as? MomentActionListener
    /**
     * Looked up on each access through requireView, so it is only usable while the view exists.
     */
    private val vodView get() = requireView().findViewById<PreviewVodView>(R.id.vodPlayerView)

    private val playCallback = object : SimpleVodPlayerListener() {
        override fun onFirstFrameShow(position: Long, duration: Long) {
            firstFrameAt = SystemClock.elapsedRealtime()
        }
    }

    override fun getRootLayoutId(): Int = R.layout.video_preview_item_fragment

    override fun initView(savedInstanceState: Bundle?) {
        moment = arguments?.getSerializable(KEY_MOMENT) as? MomentWrap
        enterFrom = arguments?.getString(KEY_ENTER_FROM) ?: enterFrom
        viewModel.setMoment(moment)
        val cover = ImageView(requireContext()).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        Glide.with(this).load(moment?.tVideo?.sCoverUrl).into(cover)
        vodView.addCoverView(cover)
    }

    override fun initData() {
        viewModel.shareCount.observe(viewLifecycleOwner, Observer { setCount(R.id.shareNumberTv, it) })
        viewModel.downloadCount.observe(viewLifecycleOwner, Observer { setCount(R.id.downloadNumberTv, it) })
        viewModel.commentCount.observe(viewLifecycleOwner, Observer { setCount(R.id.commentNumberTv, it) })
        viewModel.downloadStatus.observe(viewLifecycleOwner, Observer { onDownloadStatus(it) })
        viewModel.saveResult.observe(viewLifecycleOwner, Observer {
            ToastUtil.showToast(if (it == true) R.string.str_save_success else R.string.str_save_image_fail)
        })
        viewModel.componentLoadStatus.observe(viewLifecycleOwner, Observer { onTemplateLoaded(it?.status) })
        viewModel.materialStatus.observe(viewLifecycleOwner, Observer { onMaterialLoaded(it) })
        // The counts are requested after the observers are in place, so their first values reach
        // the text views.
        viewModel.updateShareCount(moment)
        viewModel.updateDownloadCount(moment)
        viewModel.updateCommentCount(moment)
    }

    override fun initListener() {
        requireView().findViewById<View>(R.id.downloadIv).setOnClickListener { viewModel.startVideoDownload() }
        requireView().findViewById<View>(R.id.shareIv).setOnClickListener {
            moment?.let { VideoShareBottomDialogFragment.show(childFragmentManager, enterFrom, it) }
        }
        requireView().findViewById<View>(R.id.makeSameTv).apply {
            // The button shows only for moments that carry a material id.
            visibility = if (moment?.sMaterialId.isNullOrEmpty()) View.GONE else View.VISIBLE
            setOnClickListener { makeSame() }
        }
        vodView.setOnLongClickListener {
            // Returning true consumes the long press.
            EventBus.getDefault().post(MomentSelectEvent(moment))
            true
        }
    }

    /** A posted custom template is made again in the maker on picked media; another moment's template opens in the editor. */
    private fun makeSame() {
        val id = moment?.sMaterialId?.takeIf { it.isNotEmpty() } ?: return
        makingSame = true
        // The two loads answer through different LiveData: componentLoadStatus for custom
        // templates, materialStatus for the others.
        if (moment?.sMaterialType == "custom") viewModel.loadTemplateConf(id) else viewModel.fetchMakeSameConf(id)
    }

    private fun onTemplateLoaded(status: Int?) {
        // Status 0 is handled as loaded and 2 as failed. Any other status keeps the flag set and
        // waits for a later value.
        if (!makingSame || (status != 0 && status != 2)) return
        makingSame = false
        if (status == 2) return ToastUtil.showToast(R.string.str_app_download_fail)
        // The picker offers jpg, png and mp4, and its answer comes back to onActivityResult with
        // REQUEST_PICK.
        Axis.getService(IMediaPicker::class.java)?.justSingleMediaPickerForResult(this, REQUEST_PICK, arrayOf("jpg", "png", "mp4"), 0)
    }

    private fun onMaterialLoaded(state: LoadState?) {
        // Loading states wait. Any other state ends make-the-same, and data that isn't a
        // MaterialItem shows the load-failed toast.
        if (!makingSame || state == null || state.state == LoadState.STATE_LOADING) return
        makingSame = false
        val item = state.data as? MaterialItem ?: return ToastUtil.showToast(R.string.app_load_failed)
        Axis.getService(MaterialEditService::class.java)?.start(activity, item.biId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK) return
        val picked = Axis.getService(IMediaPicker::class.java)?.parseImageResults(requestCode, resultCode, data) ?: return
        // Uses the template and tasks of the load that opened the picker; with no loaded result
        // the pick is dropped.
        val (conf, tasks) = viewModel.loadedResult ?: return
        // Each picked item goes to the maker as its URI path with its resource type.
        Axis.getService(TemplateService::class.java)?.launchTemplateMakerWithSame(requireActivity(), conf, tasks, picked.map { Pair(it.uri?.path, it.resourceType) })
    }

    private fun setCount(id: Int, count: Int?) {
        // A null count shows as 0.
        view?.findViewById<TextView>(id)?.text = (count ?: 0).toString()
    }

    private fun onDownloadStatus(state: LoadState?) {
        // State 0 carries the downloaded file's path and goes on to the save, and 2 is a failure;
        // other states are ignored here.
        when (state?.state) {
            0 -> (state.data as? String)?.let { viewModel.saveToDicm(it, enterFrom) }
            2 -> ToastUtil.showToast(R.string.str_video_download_fail_please_retry)
        }
    }

    override fun onVisible() {
        val performer = fetcher?.getPerformer() ?: return
        val view = vodView
        // Moves the shared performer's texture into this page's vod view, filling it and centred,
        // so the single player renders on whichever page is shown.
        performer.attachTextureView(
            view.textureParent,
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                .also { it.addRule(RelativeLayout.CENTER_IN_PARENT) }
        )
        performer.bindPlayerView(view)
        view.viewAction = performer
        // Tells the activity which moment is now current and hands it playCallback, through which
        // the first-frame time is recorded.
        fetcher?.onMomentsUpdated(moment, playCallback)
        val video = moment?.tVideo
        // A QUIC URL is preferred when the moment has one.
        val url = if (!video?.sQuicVideoUrl.isNullOrEmpty()) video?.sQuicVideoUrl else video?.sVideoUrl
        // When the performer's current URL is this one, the view is told before play is called
        // again.
        if (url != null && url == performer.getPlayingUrl()) view.onChangeToSameUrl()
        firstFrameAt = 0L
        // A URL starting with / passes 2 as play's second argument, and any other passes 0.
        performer.play(url, if (url?.startsWith("/") == true) 2 else 0)
    }

    override fun onInvisible() {
        fetcher?.getPerformer()?.stop()
        view?.findViewById<PreviewVodView>(R.id.vodPlayerView)?.resetToStopped()
        // Copied before being reset. The report is whole seconds from the first frame to now:
        // shown at 10 000 ms and hidden at 14 500 ms reports 4.
        val shownAt = firstFrameAt
        moment?.takeIf { shownAt > 0 }?.let {
            viewModel.reportPlay(((SystemClock.elapsedRealtime() - shownAt) / 1000).toInt(), it.lMomId, it.sMaterialId ?: "", it.sMaterialType ?: "")
        }
        firstFrameAt = 0L
    }

    override fun onDestroyView() {
        // Cancels a running download before the view is destroyed.
        viewModel.cancelDownloadCall()
        super.onDestroyView()
    }
}
