/*
 * Stacks the cover image, a play or pause mark and a spinner, and changeState sets all three at
 * once from a URL and two states. The cover goes through Glide only when the URL differs from the
 * last one, so repeated calls for the same music do not reload it.
 */
package com.bi.musicstore.music.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.bi.musicstore.music.MusicStoreAPI.PlayState
import com.bi.musicstore.music.MusicStoreAPI.PreparedState
import com.bumptech.glide.Glide

/** A music's cover with its state on top: a spinner while preparing, a play or pause mark otherwise. */
class MusicCoverLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs) {

    private val coverIv = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val stateIv = ImageView(context)
    private val loading = ProgressBar(context)
    /**
     * Last URL shown; null at start, so the first non-null URL loads.
     */
    private var imgUrl: String? = null

    init {
        addView(coverIv, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(stateIv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(loading, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Starts with no cover, no spinner and the play mark.
        changeState(null, PreparedState.NORMAL, PlayState.NORMAL)
    }

    fun changeState(imgUrl: String?, preparedState: PreparedState, playState: PlayState) {
        if (imgUrl != this.imgUrl) {
            this.imgUrl = imgUrl
            // A null or empty URL clears the image instead of loading.
            if (imgUrl.isNullOrEmpty()) coverIv.setImageDrawable(null) else Glide.with(this).load(imgUrl).into(coverIv)
        }
        val preparing = preparedState == PreparedState.PREPARING
        // Only PREPARING shows the spinner and hides the mark; NORMAL and ERROR both show the
        // mark.
        loading.visibility = if (preparing) VISIBLE else GONE
        stateIv.visibility = if (preparing) GONE else VISIBLE
        // The pause mark while playing, the play mark for NORMAL and STOP.
        stateIv.setImageResource(if (playState == PlayState.PLAY) android.R.drawable.ic_media_pause
                else android.R.drawable.ic_media_play)
    }
}
