package com.yy.bi.videoeditor.ui.cropper

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import androidx.fragment.app.Fragment
import com.ai.material.videoeditor3.ui.cropper.VEImageCropperActivity
import java.io.File

/**
 * The crop screen of masked and segmented image inputs: the image is cropped to the mask's frame
 * ([Rect], its aspect and size) into the output file. The mask, its background and the segment
 * mode travel with the request; no on-device segmentation runs here, so the crop is the plain one.
 */
class VEMaskImageCropperActivity : VEImageCropperActivity() {
    companion object {
        @JvmStatic
        fun start(fragment: Fragment?, inputUri: Uri, maskUri: Uri?, maskBgUri: Uri?, frame: Rect, outputPath: String,
                segmentMode: Int, requestCode: Int) {
            val context = fragment?.context ?: return
            val option = CropOption().apply {
                aspectX = frame.width()
                aspectY = frame.height()
                outputX = frame.width()
                outputY = frame.height()
                outputFormat = if (outputPath.endsWith(".jpg", true)) CropOption.OUTPUT_FORMAT_JPG else CropOption.OUTPUT_FORMAT_PNG
            }
            val intent = Intent(context, VEMaskImageCropperActivity::class.java)
                .putExtra("INPUT_URI", inputUri)
                .putExtra("OUTPUT_URI", Uri.fromFile(File(outputPath)))
                .putExtra("OPTION", option)
                .putExtra("MASK_URI", maskUri)
                .putExtra("MASK_BG_URI", maskBgUri)
                .putExtra("SEGMENT_MODE", segmentMode)
            fragment.startActivityForResult(intent, requestCode)
        }
    }
}
