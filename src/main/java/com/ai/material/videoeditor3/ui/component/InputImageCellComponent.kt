/*
 * An image input shown as a grid cell. It displays the picked file cropped to fit, with the shadow
 * and tips overlays, or a placeholder add icon with both overlays hidden. A tap on any part of the
 * cell opens the image picker while imageUri is null, and opens the popup anchored on the image
 * once an image is set. Glide loads here skip both the disk and memory caches, so each call reads
 * the file afresh.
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

open class InputImageCellComponent(context: Context, container: ViewGroup)
    : InputImageComponent(context, container) {
    /**
     * These views are lateinit and assigned only in createView, so calling showImage or initViews
     * before it throws.
     */
    lateinit var rootView: View
    lateinit var imageView: ImageView
    lateinit var shadowView: View
    lateinit var tipsView: View

    override fun showImage(file: File?) {
        // A non-null file that does not exist on disk is treated the same as no file and shows the
        // placeholder.
        if (file != null && file.exists()) {
            shadowView.visibility = View.VISIBLE
            tipsView.visibility = View.VISIBLE
            Glide.with(imageView)
                .load(file)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .centerCrop()
                .into(imageView)
        } else {
            imageView.setImageResource(R.drawable.video_editor_ic_add_image)
            shadowView.visibility = View.GONE
            tipsView.visibility = View.GONE
        }
    }

    override fun initViews() {
        val onClickListener = View.OnClickListener {
            // Taps for which ClickUtils.isFastClick(500) returns true are ignored.
            if (ClickUtils.isFastClick(500)) {
                return@OnClickListener
            }
            if (imageUri == null) {
                startImagePicker()
            } else {
                componentView.setOnClickListener(null)
                showPopup(imageView)
            }
        }
        // All four views get the same listener, so a tap anywhere on the cell takes the same
        // branch.
        rootView.setOnClickListener(onClickListener)
        imageView.setOnClickListener(onClickListener)
        shadowView.setOnClickListener(onClickListener)
        tipsView.setOnClickListener(onClickListener)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        rootView = inflater.inflate(R.layout.video_editor_3_input_image_cell, container, false)
        imageView = rootView.findViewById(R.id.image_view)
        shadowView = rootView.findViewById(R.id.shadow_view)
        tipsView = rootView.findViewById(R.id.tips_view)
        // The cell starts in its empty state until an image is shown.
        showImage(null)
        return rootView
    }
}
