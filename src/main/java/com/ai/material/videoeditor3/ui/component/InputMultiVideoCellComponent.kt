/*
 * Shows the video input as a single cell, extending InputMultiVideoComponent. The cell shows a
 * thumbnail of the first chosen video, a badge with the video count and a shadow overlay. Taps on
 * the cell start the media picker. createView has to run before the other overrides, since they
 * use lateinit views.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.component.bean.VideoData
import com.bumptech.glide.Glide
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File

class InputMultiVideoCellComponent(context: Context, container: ViewGroup) : InputMultiVideoComponent(context, container) {
    private lateinit var rootView: View
    private lateinit var imageView: ImageView
    private lateinit var shadowView: View
    private lateinit var tipsView: TextView

    override fun showVideoList(videoList: ArrayList<VideoData>) {
        // An empty list resets the cell to the add-video placeholder and hides the count and the
        // shadow.
        if (videoList.isEmpty()) {
            imageView.setImageResource(R.drawable.video_editor_ic_add_video)
            tipsView.text = ""
            tipsView.visibility = View.GONE
            shadowView.visibility = View.GONE
        } else {
            // With two videos, for example, the badge reads "2" and the thumbnail comes from the
            // first video's filepath.
            tipsView.text = videoList.size.toString()
            tipsView.visibility = View.VISIBLE
            shadowView.visibility = View.VISIBLE
            // Glide loads the thumbnail straight from the local file and center-crops it to fill
            // the cell.
            Glide.with(imageView).load(File(videoList[0].filepath)).centerCrop().into(imageView)
        }
    }

    override fun initViews() {

        // The same listener is attached to the root and to each child view, so any part of the
        // cell opens the picker.
        val listener: View.OnClickListener = View.OnClickListener { this.startMediaPicker() }

        rootView.setOnClickListener(listener)
        imageView.setOnClickListener(listener)
        shadowView.setOnClickListener(listener)
        tipsView.setOnClickListener(listener)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.video_editor_3_input_multi_video_cell, container, false)
        this.rootView = view
        this.imageView = rootView.findViewById(R.id.image_view)
        this.shadowView = rootView.findViewById(R.id.shadow_view)
        this.tipsView = rootView.findViewById(R.id.tips_view)
        return rootView
    }

    override fun applyTitleAndLayout(bean: InputBean) {
        // Ignores the bean and always puts the cell into its empty state, with the placeholder
        // icon and the badge and shadow hidden. No title is set here.
        imageView.setImageResource(R.drawable.video_editor_ic_add_video)
        shadowView.visibility = View.GONE
        tipsView.visibility = View.GONE
    }
}
