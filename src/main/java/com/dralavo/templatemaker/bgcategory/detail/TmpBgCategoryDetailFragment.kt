/*
 * Shows one background video's title and a button that opens that video's collection screen.
 * Playback follows visibility: onVisible attaches the host activity's shared performer to this
 * page's container and plays the video, and onInvisible stops it. The category and the video
 * travel in the arguments, so a recreated fragment keeps them.
 */
package com.dralavo.templatemaker.bgcategory.detail

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.performer.PerformerProvider
import com.ai.fly.video.BaseSupportFragment
import com.dralavo.templatemaker.R
import com.dralavo.templatemaker.bean.IVideoData
import com.dralavo.templatemaker.collection.TmpBgCollectionActivity
import com.dralavo.templatemaker.utils.VideoDataConverter
import com.dralavo.vod.manager.PlayerManager

/** One background video of a category: it plays on the screen's performer while shown; "make" opens its collection. */
class TmpBgCategoryDetailFragment : BaseSupportFragment() {

    companion object {
        @JvmStatic
        fun newInstance(category: String, video: IVideoData) = TmpBgCategoryDetailFragment().apply {
            arguments = Bundle().apply {
                putString("category", category)
                putSerializable("video", video)
            }
        }
    }

    /**
     * Read from the arguments each time, so it is null if they are missing.
     */
    private val video get() = arguments?.getSerializable("video") as? IVideoData

    override fun getRootLayoutId(): Int = R.layout.fragment_tmpbg_category_detail

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.titleTv).text = video?.title()
        requireView().findViewById<View>(R.id.makeTv).setOnClickListener {
            // Does nothing when there is no video.
            video?.let { TmpBgCollectionActivity.start(requireContext(), arguments?.getString("category"), it) }
        }
    }

    override fun onVisible() {
        // Only works in an activity that provides a performer; otherwise nothing plays.
        val performer = (activity as? PerformerProvider)?.getPerformer() ?: return
        // The video is converted to a playable item, which is null when the video is null.
        val item = VideoDataConverter.toVodList(listOfNotNull(video))?.firstOrNull()
        // Takes the shared texture view into this page's container, filling it.
        performer.attachTextureView(view?.findViewById(R.id.videoContainer), FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        PlayerManager.getInstance().setCurrentVideo(item)
        // A missing resource type becomes 1.
        performer.play(item?.url, item?.resourceType ?: 1)
    }

    override fun onInvisible() {
        (activity as? PerformerProvider)?.getPerformer()?.stop()
    }
}
