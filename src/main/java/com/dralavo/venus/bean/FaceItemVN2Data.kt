/*
 * Wraps a Bitmap as the input and output pair that VN2DataBase exposes. The input image copies the
 * bitmap at its own size through BitmapBytes.toImageBytes, and the output is a face-frame array
 * that starts with facesNum 0. Each object is built on its first read and then reused.
 */
package com.dralavo.venus.bean

import android.graphics.Bitmap
import com.venus.Venus2.VN2_FaceFrameDataArr
import com.venus.Venus2.VN2_Image
import imageutil.BitmapBytes

class FaceItemVN2Data(
    val bitmap: Bitmap
) : VN2DataBase<VN2_Image, VN2_FaceFrameDataArr>() {

    override val input: VN2_Image
        get() = lazyInput

    override val output: VN2_FaceFrameDataArr
        get() = lazyOutput

    /**
     * Kotlin lazy is synchronized by default, so concurrent first reads still build one image and
     * every later read returns that same object.
     */
    private val inputImg = lazy { createInputImage() }
    private val outputImg = lazy { createOutputArr() }

    private fun createInputImage(): VN2_Image {
        val inputImage = VN2_Image()
        inputImage.width = bitmap.width
        inputImage.height = bitmap.height
        inputImage.data = BitmapBytes.toImageBytes(bitmap)
        inputImage.ori_fmt = 0
        inputImage.pix_fmt = 11
        inputImage.mode_fmt = 1
        return inputImage
    }

    private fun createOutputArr(): VN2_FaceFrameDataArr {
        val outputArr = VN2_FaceFrameDataArr()
        outputArr.facesNum = 0
        return outputArr
    }

    private val lazyInput get() = inputImg.value
    private val lazyOutput get() = outputImg.value
}
