/*
 * Shows a grid cell for picking a video or image input. The cell holds a preview image, a shadow
 * overlay and a tips view. The overlay and tips stay hidden until a file is chosen. Then they are
 * shown and a preview is loaded. createView must run before updateUI and initViews, because both
 * use the lateinit views it assigns. A tap anywhere on the cell opens the popup when videoData is
 * set, and otherwise starts the picker.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ai.material.videoeditor3.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.yy.bi.videoeditor.utils.ClickUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.bi.utils.createVideoThumbnail

open class InputVideoExCellComponent(
    context: Context,
    container: ViewGroup
) : InputVideoExComponent(context, container) {

    lateinit var rootView: View
    lateinit var imageView: ImageView
    lateinit var shadowView: View
    lateinit var tipsView: View

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup
    ): View {
        rootView = inflater.inflate(
            R.layout.video_editor_3_input_video_cell,
            container,
            false
        )
        imageView = rootView.findViewById(R.id.image_view)
        shadowView = rootView.findViewById(R.id.shadow_view)
        tipsView = rootView.findViewById(R.id.tips_view)
        // Overlay and tips start hidden; updateUI makes them visible once a selection exists.
        shadowView.visibility = View.GONE
        tipsView.visibility = View.GONE
        return rootView
    }

    override fun updateUI(isVideo: Boolean, filepath: String) {
        shadowView.visibility = View.VISIBLE
        tipsView.visibility = View.VISIBLE

        if (isVideo) {
            // Extract the video frame off the main thread, then show it on the main thread
            lifecycleScope.launch(Dispatchers.IO) {
                // A null result loads nothing, so the previous preview stays in the image view.
                val bitmap = createVideoThumbnail(File(filepath))
                if (null != bitmap) {
                    // Glide must be called on the main thread, so the bitmap is passed back from
                    // the IO coroutine.
                    lifecycleScope.launch(Dispatchers.Main) {
                        Glide.with(imageView)
                            .load(bitmap)
                            .into(imageView)
                    }
                }
            }
        } else {
            // Both memory and disk caching are skipped, so a file replaced at the same path shows
            // its new content.
            Glide.with(imageView)
                .load(File(filepath))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView)
        }
    }

    override fun initViews() {
        val onClickListener = View.OnClickListener {
            // A click that isFastClick reports within the 500 window is ignored, so a double tap
            // cannot open the popup or picker twice.
            if (ClickUtils.isFastClick(500)){
                return@OnClickListener
            }
            if (null != videoData) {
                showPopup(imageView)
            } else {
                launchVideoPicker()
            }
        }
        // The same listener goes on the root and every child, so a tap on any child acts like a
        // tap on the cell.
        rootView.setOnClickListener(onClickListener)
        imageView.setOnClickListener(onClickListener)
        shadowView.setOnClickListener(onClickListener)
        tipsView.setOnClickListener(onClickListener)
    }
}
