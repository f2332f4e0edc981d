package com.ai.fly.video.preview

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
import com.ai.fly.video.BaseSupportFragment
import com.ai.fly.video.MomentActionListener
import com.ai.fly.video.R
import com.ai.fly.video.share.VideoShareBottomDialogFragment
import com.ai.fly.video.widget.PreviewVodView
import com.bumptech.glide.Glide
import com.dralavo.commonutil.util.ToastUtil
import event.MomentSelectEvent
import org.greenrobot.eventbus.EventBus
import vodplayer.SimpleVodPlayerListener

/**
 * One moment of the feed: its video on the screen's shared performer while the page is shown, its
 * counts, download to the gallery, the share sheet, and a long press for the report menu.
 */
class VideoPreviewItemFragment : BaseSupportFragment() {

    companion object {
        private const val KEY_ENTER_FROM = "key_enter_from"
        private const val KEY_MOMENT = "key_moment"

        @JvmStatic
        fun newInstance(enterFrom: String, moment: MomentWrap): VideoPreviewItemFragment =
            VideoPreviewItemFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_ENTER_FROM, enterFrom)
                    putSerializable(KEY_MOMENT, moment)
                }
            }
    }

    private val viewModel by lazy { ViewModelProviders.of(this).get(VideoPreviewItemViewModel::class.java) }
    private var moment: MomentWrap? = null
    private var enterFrom = "enter_from_popular"
    private var firstFrameAt = 0L
    private val fetcher get() = activity as? MomentActionListener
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
        viewModel.updateShareCount(moment)
        viewModel.updateDownloadCount(moment)
        viewModel.updateCommentCount(moment)
    }

    override fun initListener() {
        requireView().findViewById<View>(R.id.downloadIv).setOnClickListener { viewModel.startVideoDownload() }
        requireView().findViewById<View>(R.id.shareIv).setOnClickListener {
            moment?.let { VideoShareBottomDialogFragment.show(childFragmentManager, enterFrom, it) }
        }
        vodView.setOnLongClickListener {
            EventBus.getDefault().post(MomentSelectEvent(moment))
            true
        }
    }

    private fun setCount(id: Int, count: Int?) {
        view?.findViewById<TextView>(id)?.text = (count ?: 0).toString()
    }

    private fun onDownloadStatus(state: LoadState?) {
        when (state?.state) {
            0 -> (state.data as? String)?.let { viewModel.saveToDicm(it, enterFrom) }
            2 -> ToastUtil.showToast(R.string.str_video_download_fail_please_retry)
        }
    }

    override fun onVisible() {
        val performer = fetcher?.getPerformer() ?: return
        val view = vodView
        performer.attachTextureView(
            view.textureParent,
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                .also { it.addRule(RelativeLayout.CENTER_IN_PARENT) }
        )
        performer.bindPlayerView(view)
        view.viewAction = performer
        fetcher?.onMomentsUpdated(moment, playCallback)
        val video = moment?.tVideo
        val url = if (!video?.sQuicVideoUrl.isNullOrEmpty()) video?.sQuicVideoUrl else video?.sVideoUrl
        if (url != null && url == performer.getPlayingUrl()) view.onChangeToSameUrl()
        firstFrameAt = 0L
        performer.play(url, if (url?.startsWith("/") == true) 2 else 0)
    }

    override fun onInvisible() {
        fetcher?.getPerformer()?.stop()
        view?.findViewById<PreviewVodView>(R.id.vodPlayerView)?.resetToStopped()
        val shownAt = firstFrameAt
        moment?.takeIf { shownAt > 0 }?.let {
            viewModel.reportPlay(((SystemClock.elapsedRealtime() - shownAt) / 1000).toInt(), it.lMomId, it.sMaterialId ?: "", it.sMaterialType ?: "")
        }
        firstFrameAt = 0L
    }

    override fun onDestroyView() {
        viewModel.cancelDownloadCall()
        super.onDestroyView()
    }
}
