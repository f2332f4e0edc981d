/*
 * Shows the image input as a single thumbnail cell, extending InputMultiImageComponent. The cell
 * shows the first selected image, a count badge and a shadow overlay. Tapping any part of the cell
 * starts the image picker. createView must run before initViews, bindImages or onInputBeanSet,
 * because those methods read lateinit views that otherwise throw
 * UninitializedPropertyAccessException.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ai.material.videoeditor3.R
import com.bumptech.glide.Glide
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File

class InputMultiImageCellComponent(context: Context, container: ViewGroup) :
    InputMultiImageComponent(context, container) {

    private lateinit var rootView: View
    private lateinit var imageView: ImageView
    private lateinit var shadowView: View
    private lateinit var tipsView: TextView

    /**
     * The cell is empty when the list is empty or when the first item has no uri or path. In that
     * case it shows the add-image placeholder and hides the badge and the shadow. With three
     * images, for example, the first one is loaded from its file path and the badge reads "3".
     */
    override fun bindImages(selectImageList: List<UriResource>) {
        val path = selectImageList.firstOrNull()?.uri?.path
        if (path == null) {
            imageView.setImageResource(R.drawable.video_editor_ic_add_image)
            tipsView.text = ""
            tipsView.visibility = View.GONE
            shadowView.visibility = View.GONE
        } else {
            Glide.with(this.imageView)
                .load(File(path))
                .into(this.imageView)
            tipsView.text = selectImageList.size.toString()
            tipsView.visibility = View.VISIBLE
            shadowView.visibility = View.VISIBLE
        }
    }

    override fun onInputBeanSet(bean: InputBean) {
        // Ignores the bean's own fields and redraws the cell from the current imageList.
        bindImages(imageList)
    }
    override fun initViews() {
        // One listener is shared by all four views, so a tap anywhere in the cell opens the same
        // picker.
        val listener: View.OnClickListener = View.OnClickListener { this.startImagePicker() }
        rootView.setOnClickListener(listener)
        imageView.setOnClickListener(listener)
        shadowView.setOnClickListener(listener)
        tipsView.setOnClickListener(listener)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.video_editor_3_input_multi_img_cell, container, false)
        rootView = view
        imageView = rootView.findViewById(R.id.image_view)
        shadowView = rootView.findViewById(R.id.shadow_view)
        tipsView = rootView.findViewById(R.id.tips_view)
        return rootView
    }

}
