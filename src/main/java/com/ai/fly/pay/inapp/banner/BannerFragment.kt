/*
 * Plays the subscription page's header videos in a VideoView, one after another and round again.
 * Entries without a URL are skipped, and the view is hidden when none are left. The MediaPlayer is
 * taken as each video is prepared, so the volume last given by setVolume is applied then and on
 * every later call.
 */
package com.ai.fly.pay.inapp.banner

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.fragment.app.Fragment
import com.ai.fly.pay.R

/**
 * Header of the subscription page: plays its videos one after another, looping, muted until
 * [setVolume] gives a volume.
 */
class BannerFragment : Fragment() {

    companion object {
        private const val EXT_VIDEOS = "ext_videos"

        /**
         * The list travels as a Serializable argument, so a recreated fragment gets it back.
         */
        fun newInstance(videos: ArrayList<Video>): BannerFragment {
            return BannerFragment().apply { arguments = Bundle().apply { putSerializable(EXT_VIDEOS, videos) } }
        }
    }

    private var player: MediaPlayer? = null
    private var volume = 0
    private var index = 0

    @Suppress("UNCHECKED_CAST")
    private val videos by lazy { (arguments?.getSerializable(EXT_VIDEOS) as? ArrayList<Video>).orEmpty().filter { !it.url.isNullOrEmpty() } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pay_banner_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val videoView = view.findViewById<VideoView>(R.id.bannerVideoView)
        if (videos.isEmpty()) {
            videoView.visibility = View.GONE
            return
        }
        // Each video brings its own prepared player, so the volume is applied again before it
        // starts.
        videoView.setOnPreparedListener { mp ->
            player = mp
            applyVolume()
            mp.start()
        }
        videoView.setOnCompletionListener { play(videoView, index + 1) }
        // A video that can't be played is skipped; with one video only, the header stays on its cover.
        videoView.setOnErrorListener { _, _, _ -> if (videos.size > 1) play(videoView, index + 1); true }
        play(videoView, 0)
    }

    private fun play(videoView: VideoView, position: Int) {
        // Wraps round: with 3 videos, the one after index 2 is 3 % 3 = 0.
        index = position % videos.size
        videoView.setVideoURI(Uri.parse(videos[index].url))
    }

    /**
     * [volume] is the media stream volume times 1000; 0 mutes.
     */
    fun setVolume(volume: Int) {
        this.volume = volume
        applyVolume()
    }

    private fun applyVolume() {
        val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // The stream's top step times 1000 is full volume, so with 15 steps 7500 gives 0.5.
        // Without a context 15 steps are assumed, and at least 1 keeps the divisor above zero.
        val max = (audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 15).coerceAtLeast(1) * 1000f
        val level = (volume / max).coerceIn(0f, 1f)
        try {
            player?.setVolume(level, level)
        } catch (e: IllegalStateException) {
            // released with its view
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Forgotten with the view, so a later setVolume no longer reaches its player.
        player = null
    }
}
