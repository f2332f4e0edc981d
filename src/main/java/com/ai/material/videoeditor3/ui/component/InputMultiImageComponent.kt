/*
 * Lets the user pick a set of images for one multi-slot input and shows the first image with the
 * number picked. startImagePicker opens the picker with sequenceNumber as its request code.
 * onActivityResult accepts only that code, replaces imageList, rebinds the view and dispatches an
 * input change. createView fills the view fields, which are null before it runs. Because of that,
 * bindImages does nothing until the view exists, and onInputBeanSet rebinds once the bean arrives.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ai.material.videoeditor3.R
import com.bumptech.glide.Glide
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File

/**
 * A multi-image input: the user picks one image for each slot of the input (multiPath); the first
 * is shown with the count. The handler scales each picked image into its slot's file.
 */
open class InputMultiImageComponent(context: Context, container: ViewGroup) :
    BaseInputComponent<ArrayList<String>>(context, container) {

    /** The picked images, in slot order. */
    var imageList: List<UriResource> = emptyList()
        private set

    /**
     * Null instead of empty when nothing is picked, so callers see one value for "no images".
     */
    val uriList: List<UriResource>? get() = imageList.takeIf { it.isNotEmpty() }

    private var titleView: TextView? = null
    private var imageView: ImageView? = null
    private var tipsView: TextView? = null

    fun startImagePicker() {
        // With three multiPath entries, the picker asks for 3 images with multi-select on. With no
        // multiPath, it asks for one image with multi-select off.
        val slots = inputBean.multiPath?.size ?: 1
        mediaPicker.startImagePickerForResult(fragment, slots, sequenceNumber, slots > 1, inputBean.photoTipsUrl,
            inputBean.useThirdAvatar > 0, needFaceDetectionList)
    }

    /** Shows the picked images: the first one and how many. */
    open fun bindImages(selectImageList: List<UriResource>) {
        val path = selectImageList.firstOrNull()?.uri?.path
        // Before createView runs, there is no image view to show the picks in.
        val view = imageView ?: return
        if (path == null) {
            view.setImageResource(R.drawable.video_editor_ic_add_image)
            tipsView?.text = ""
        } else {
            Glide.with(view).load(File(path)).into(view)
            tipsView?.text = selectImageList.size.toString()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returning false for another request code lets the caller offer the result to the next
        // component.
        if (requestCode != sequenceNumber) return false
        val picked = mediaPicker.parseImageResults(requestCode, resultCode, data)
        // A cancelled or empty pick leaves the earlier images in place. The result is still
        // claimed, because the request code was this component's.
        if (!picked.isNullOrEmpty()) {
            imageList = picked
            onInitialize()
            dispatchInputChangeEvent()
        }
        return true
    }

    override fun onInitialize() = bindImages(imageList)

    /** Valid once at least minPathCount images (one when not set) are picked. */
    override fun handleEnabledChange(enable: Boolean): Boolean {
        if (inputBean.ignoreValid) return true
        // A minPathCount of 0 or below counts as 1. For example, with minPathCount 2 and one image
        // picked, the input is invalid.
        if (imageList.size < inputBean.minPathCount.coerceAtLeast(1)) {
            // The toast is shown only when enable is true; null tips show as empty text.
            if (enable) AppServices.getInstance().toast().text(inputBean.tips ?: "")
            return false
        }
        return true
    }

    override fun initViews() {
        // The whole component view opens the picker, not just the image.
        componentView.setOnClickListener { startImagePicker() }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.video_editor_3_input_multi_img, container, false)
        titleView = view.findViewById(R.id.title_tv)
        imageView = view.findViewById(R.id.image_view)
        tipsView = view.findViewById(R.id.tips_view)
        return view
    }

    override fun onInputBeanSet(inputBean: InputBean) {
        titleView?.text = inputBean.title
        bindImages(imageList)
    }
}
