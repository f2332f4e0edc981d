/*
 * Binds VideoItem entries into full-width video cards: the adapter sizes the cover and the texture
 * container from the item's aspect ratio, loads the cover with Glide, and hands counts and click
 * wiring to VideoHolder. VideoHolder keeps playback state only in view visibility (cover, pause
 * icon, retry layout, buffering animation), which calling code switches through resetItem,
 * playVideo, playError and playFirstFrameShow, and reads back through isStopping and isNeedRetry.
 * Clicks go to the listener from setActionListener, which is passed in at bind time, so a listener
 * set later reaches only cards bound after that.
 */
package com.obdelia.luluchatchannel.playvideo

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obdelia.luluchatchannel.R
import com.obdelia.luluchatchannel.module.bean.VideoItem
import com.obdelia.luluchatchannel.widget.VideoBufferLoadingView
import app.channel2.ChannelManager
import util.ScreenUtil
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

class PlayVideoAdapter(private val activity: AppCompatActivity) : BaseQuickAdapter<VideoItem, BaseViewHolder>(
    R.layout.ch_play_video_item
) {

    private var actionListener: OnVideoActionListener? = null
    /**
     * Read once when the adapter is built and used as the card width in every height calculation.
     */
    private val screenWidth = ScreenUtil.getScreenWidth(activity)

    interface OnVideoActionListener {
        /** 点击条目底部按钮或通话按钮时的回调 **/
        fun onItemClick(roorView: View, videoItem: VideoItem?)
        /** 点击视频画面或封面时的回调 **/
        fun onPlayClick(textureView: View)
    }

    /**
     * Only VideoHolder instances are bound; a holder of any other type is left untouched.
     */
    override fun convert(holder: BaseViewHolder, item: VideoItem) {
        (holder as? VideoHolder)?.let {
            it.convert(item, actionListener)

            // The default is a 16:9 portrait card, e.g. screen width 1080 gives 1920.
            var cardHeight = (screenWidth * (16 / 9f)).toInt()
            // The item's own ratio is used only when both sides are positive, e.g. a 720x1280 item
            // on a 1080 screen gives 1080 * 1280 / 720 = 1920.
            if ((item?.height ?: 0) > 0 && (item?.width ?: 0) > 0) {
                cardHeight =
                    (screenWidth * ((item?.height?.toFloat() ?: 0f) * 1f / (item?.width?.toFloat() ?: 1f))).toInt()
            }

            // The cover and the texture container get the same height, so the first video frame
            // lands where the cover was.
            it.ivCover.layoutParams?.height = cardHeight
            it.ivCover.requestLayout()

            it.textureLay.layoutParams?.height = cardHeight
            it.textureLay.requestLayout()

            // A black placeholder shows until the image loads; only source data is cached on disk;
            // RGB_565 uses two bytes per pixel; the image is decoded at full size with no
            // transformation.
            val options: RequestOptions = RequestOptions()
                .placeholder(android.R.color.black)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .format(DecodeFormat.PREFER_RGB_565)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .dontTransform()

            Glide.with(activity)
                .load(item?.coverUrl)
                .apply(options)
                .into(it.ivCover)
        }
    }

    override fun getDefItemViewType(position: Int): Int {
        // The view type comes from the item, and the default is used when there is no item at that
        // position.
        return getItem(position)?.viewType ?: super.getDefItemViewType(position)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Only view type 0 gets a VideoHolder; any other type gets the base holder, which convert
        // then skips.
        return when (viewType) {
            0 -> {
                // 视频播放
                val cardView = parent.getItemView(R.layout.ch_play_video_item)
                VideoHolder(cardView)
            }
            else -> super.onCreateDefViewHolder(parent, viewType)
        }

    }

    fun setActionListener(l: OnVideoActionListener?) {
        actionListener = l
    }

    /**
     * Looks the buffer view up under whatever view is passed in, and does nothing if it is not
     * found.
     */
    fun startBufferLoading(view: View) {
        view.findViewById<VideoBufferLoadingView>(R.id.loading_buffer_view)?.startAnim()
    }

    class VideoHolder(view: View) : BaseViewHolder(view) {
        /**
         * Root of the card; it is the view handed to onItemClick.
         */
        var roorView: View = view
        var textureLay: FrameLayout = itemView.findViewById(R.id.videoTextureView)
        var ivCover: ImageView = itemView.findViewById(R.id.iv_cover)
        var ivPaused: ImageView = itemView.findViewById(R.id.iv_play_pause)
        var retryLay: View = itemView.findViewById(R.id.retryLay)

        var bufferView: VideoBufferLoadingView = itemView.findViewById(R.id.loading_buffer_view)

        /* 底部控制点赞、分享、下载的ui */
        var ivDownLoad: ImageView = itemView.findViewById(R.id.download_iv)
        var tvDownLoad: TextView = itemView.findViewById(R.id.download_tv)
        var ivLike: ImageView = itemView.findViewById(R.id.like_iv)
        var tvLike: TextView = itemView.findViewById(R.id.like_tv)
        var ivComment: ImageView = itemView.findViewById(R.id.comment_iv)
        var tvComment: TextView = itemView.findViewById(R.id.comment_tv)
        var ivShare: ImageView = itemView.findViewById(R.id.share_iv)
        var tvShare: TextView = itemView.findViewById(R.id.share_tv)
        var callBtn: View = itemView.findViewById(R.id.call_btn)

        /**当view重复利用前是否显示封面**/
        var shouldShowCover = true


        var item: VideoItem? = null

        /**
         * Built on the first pause display and reused afterwards.
         */
        private var pauseAnimatorSet: AnimatorSet? = null

        /**
         * Runs on every bind, replacing all click listeners so they refer to the current item and
         * listener.
         */
        fun convert(videoItem: VideoItem?, listener: OnVideoActionListener?) {
            item = videoItem
            tvComment.text = NumberFormatter.formatCount(item?.cmtNum ?: 0)
            tvDownLoad.text = NumberFormatter.formatCount(item?.downNum ?: 0)
            tvLike.text = NumberFormatter.formatCount(item?.favorNum ?: 0)
            tvShare.text = NumberFormatter.formatCount(item?.shareNum ?: 0)
            // playFirstFrameShow clears this flag and nothing in this class sets it back, so later
            // binds of the same holder leave the cover as it is.
            if (shouldShowCover) {
                showCoverVisible(true)
            }

            val playClickListener = object:View.OnClickListener{
                override fun onClick(view: View?) {
                    // Android passes the clicked view to onClick, which the non-null assertion
                    // relies on.
                    listener?.onPlayClick(view!!)
                }
            }

            listOf(textureLay, ivCover).forEach {
                it.setOnClickListener(playClickListener)
            }

            listOf(ivDownLoad, tvDownLoad, ivLike, tvLike, ivComment, tvComment, ivShare, tvShare, callBtn).forEach {
                it.setOnClickListener(object:View.OnClickListener{
                    override fun onClick(view: View?) {
                        listener?.onItemClick(roorView, videoItem)
                        // Reports the item id (0 when absent) with "2" for the call button and "1"
                        // for any other bottom control; nothing is reported when there is no
                        // reporter.
                        ChannelManager.getStatisticReporter()?.report(
                            "50001",
                            "0001",
                            hashMapOf(
                                "key1" to (videoItem?.id ?: 0L).toString(),
                                "key2" to if (view == callBtn) "2" else "1"
                            )
                        )
                    }
                })
            }
        }

        /**
         * 重置到初始状态
         */
        fun resetItem() {
            // Returns the card to its pre-play look: cover up, no retry, no spinner, no pause
            // icon.
            showCoverVisible(true)
            showRetryVisible(false)
            hideLoading()
            showPauseVisible(false)
        }

        /**
         * 播放时隐藏暂停与重试
         */
        fun playVideo() {
            showPauseVisible(false)
            showRetryVisible(false)
        }

        /**
         * 加载失败时
         */
        fun playError() {
            // Leaves the pause icon and the cover as they are, so only the retry layout and the
            // stopped spinner change.
            showRetryVisible(true)
            hideLoading()
        }

        /**
         * When the first frame is shown, every overlay is cleared and the cover is marked as no
         * longer needed.
         */
        fun playFirstFrameShow() {
            showCoverVisible(false)
            showRetryVisible(false)
            showPauseVisible(false)
            shouldShowCover = false
            hideLoading()
        }

        /**
         * 映射hideLoading
         */
        fun hideLoading() {
            bufferView.endAnim()
        }

        /**
         * 映射showLoading
         */
        fun showLoading() {
            bufferView.startAnim()
        }

        /**
         * 判断是否停止播放
         */
        fun isStopping(): Boolean {
            // The paused state is inferred from the pause icon's visibility, not from any player.
            return ivPaused.visibility == View.VISIBLE
        }

        /**
         * 判断是否需要重新播放
         */
        fun isNeedRetry(): Boolean {
            return retryLay.visibility == View.VISIBLE
        }


        fun showCoverVisible(isVisible: Boolean) {
            // INVISIBLE keeps the cover's space in the layout, while the pause icon uses GONE.
            ivCover.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        }

        fun showPauseVisible(isVisible: Boolean) {
            ivPaused.visibility = if (isVisible) View.VISIBLE else View.GONE
            if (isVisible) {
                if (pauseAnimatorSet == null) {
                    // The icon shrinks from 1.5x to normal size over 150 ms, slowing down as it
                    // ends.
                    val animator1 = ObjectAnimator.ofFloat(ivPaused, "scaleX", 1.5f, 1.0f)
                    val animator2 = ObjectAnimator.ofFloat(ivPaused, "scaleY", 1.5f, 1.0f)
                    pauseAnimatorSet = AnimatorSet().apply { duration = 150 }
                    pauseAnimatorSet!!.interpolator = DecelerateInterpolator()
                    pauseAnimatorSet!!.play(animator1).with(animator2)
                }
                // A call that comes while the animation is running does not restart it.
                if(!pauseAnimatorSet!!.isRunning)
                    pauseAnimatorSet!!.start()
            }
        }

        fun showRetryVisible(isVisible: Boolean) {
            retryLay.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        }


    }

    companion object NumberFormatter {
        /**
         * Counts below 1000 stay plain (999 gives "999"), 1000 up to 999999 become K (1234 gives
         * "1.2K", 999999 gives "999.9K"), and 1000000 and above become M (2500000 gives "2.5M").
         * Negative counts stay plain.
         */
        fun formatCount(count: Int): String {
            var countStr = "" + count.toString()
            var number: Double = count.toDouble()
            val countK = if (number / 1000 < 1 || number / 1000 >= 1000) {
                0.0
            } else {
                number / 1000
            }
            val countM = if (number / 1000000 < 1) {
                0.0
            } else {
                number / 1000000
            }

            if(countK > 0 ){
                countStr = "${formatDecimal(countK)}K"
            }
            else if(countM > 0){
                countStr = "${formatDecimal(countM)}M"
            }
            return countStr
        }
        /**
         * FLOOR rounding always leaves one decimal and never rounds up, so 1.99 gives "1.9". The
         * decimal separator is set to '.' whatever the default locale uses.
         */
        fun formatDecimal(number: Double): String {
            val decimalFormat = DecimalFormat("0.0")
            decimalFormat.roundingMode = RoundingMode.FLOOR

            val symbols = DecimalFormatSymbols()
            symbols.decimalSeparator = '.'
            decimalFormat.decimalFormatSymbols = symbols
            return decimalFormat.format(number)
        }
    }



}
