/*
 * Drives an animated share button for the moment on screen by binding one SVGAImageView at a time
 * to a moment. The share animation is decoded from assets and the decoded drawable is cached for
 * later bindings. The bound moment is stored in the activity-scoped VideoShareBottomViewModel, and
 * bind compares against it to reset the previously bound view to a static icon when the moment
 * changes. Moments whose button was clicked are recorded in sharedMomentIds, and updateAnimation
 * keeps their button still instead of looping.
 */
package com.ai.fly.video.preview

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.video.R
import com.ai.fly.video.preview.guide.GuidePresenter
import com.ai.fly.video.share.VideoShareBottomViewModel
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.log.Logger
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser

class ShareSvgaController(activity: FragmentActivity) {

    private val svgaAssetName = "video_whatsapp_share.svga"

    private val svgaParser = SVGAParser(activity)

    private val viewModel: VideoShareBottomViewModel = ViewModelProviders.of(activity).get(VideoShareBottomViewModel::class.java)
    private var clickListener: View.OnClickListener? = null
    private var shareImageView: SVGAImageView? = null
    private var svgaDrawable: SVGADrawable? = null
    /**
     * Ids of moments whose share button was clicked; it only grows, so a moment stays marked for
     * the life of this controller.
     */
    val sharedMomentIds = HashSet<Long>()


    fun setClickListener(listener: View.OnClickListener) {
        this.clickListener = listener
    }

    fun bind(imageView: SVGAImageView?, momentWrap: MomentWrap?, enterFrom: String) {
        // Compares with the moment last stored in the view model; on a change both views stop and
        // the old view is restored to a 44dp static icon before being replaced.
        if (momentWrap?.lMomId != viewModel.moment?.lMomId) {
            imageView?.stopAnimation()
            shareImageView?.stopAnimation()
            val params: ViewGroup.LayoutParams? = shareImageView?.layoutParams
            params?.width = DensityUtil.dp2px(44f)
            shareImageView?.layoutParams = params
            shareImageView?.setImageResource(R.drawable.video_flow_abtest_whatsapp)
        }
        shareImageView = imageView
        viewModel.moment = momentWrap

        imageView?.apply {
            loops = -1
            val layoutParams = imageView.layoutParams
            // Once a decode has completed, later binds reuse the cached drawable synchronously
            // instead of decoding the asset again.
            if (svgaDrawable != null) {
                setImageDrawable(svgaDrawable)
                updateAnimation(this, momentWrap)
            } else {
                loadSvga(imageView, svgaAssetName, GuidePresenter.DrawableCallback { drawable: SVGADrawable ->
                    svgaDrawable = drawable
                    imageView.setImageDrawable(drawable)
                    updateAnimation(imageView, momentWrap)
                    // Reapplies the layout params captured before the asynchronous decode.
                    imageView.layoutParams = layoutParams
                })
            }
        }

        // A click stops the animation, marks the moment as shared so later binds keep its button
        // still, then forwards to the external listener.
        imageView?.setOnClickListener {
            if (imageView.isAnimating) {
                imageView.stopAnimation()
            }
            if (momentWrap != null) {
                Logger.log("whs add mSharedMomentIdSet.hashCode:${sharedMomentIds.hashCode()}")
                sharedMomentIds.add(momentWrap.lMomId)
            }
            clickListener?.onClick(imageView)
        }
    }

    private fun updateAnimation(shareIv: SVGAImageView?, momentWrap: MomentWrap?) {
        Logger.log("whs startAnimation 11 shareIv.hashCode:${shareIv.hashCode()}")
        // A null moment id is never in the set, so a button bound to a null moment still animates.
        if (!sharedMomentIds.contains(momentWrap?.lMomId)) {
            Logger.log("whs startAnimation 22 shareIv.hashCode:${shareIv.hashCode()}")
            shareIv?.startAnimation()
        } else {
            shareIv?.stopAnimation()
        }
    }

    private fun loadSvga(iv: SVGAImageView?, assetName: String, callback: GuidePresenter.DrawableCallback?) {
        // Returns without decoding, so the callback never runs, when the view is null or the asset
        // name is empty.
        if (iv == null || TextUtils.isEmpty(assetName)) {
            return
        }
        svgaParser.decodeFromAssets(assetName, ShareSvgaLoadCallback(iv, callback))
    }

    fun stopAnimation() {
        shareImageView?.stopAnimation()
    }
}
