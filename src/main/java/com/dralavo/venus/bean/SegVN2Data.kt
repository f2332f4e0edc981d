/*
 * Builds a lazily created input and output pair from a bitmap. The input copies the bitmap at its
 * own size through BitmapBytes.toPixelBytes and declares four channels. The output is one
 * preallocated image sized by the constructor's width and height, at one byte per pixel.
 * Subclasses only fix width and height, and nothing checks the bitmap's size against them.
 */
package com.dralavo.venus.bean

import android.graphics.Bitmap
import com.venus.Venus2.VN2_Image
import com.venus.Venus2.VN2_ImageArr
import imageutil.BitmapBytes

open class SegVN2Data(
    val bitmap: Bitmap,
    val width: Int,
    val height: Int
) : VN2DataBase<VN2_Image, VN2_ImageArr>() {

    /**
     * Sizes only the output buffer, while the input image always declares 4 channels.
     */
    private val channels = 1

    override val input: VN2_Image
        get() = lazyInput

    override val output: VN2_ImageArr
        get() = lazyOutput

    private companion object

    private val inputImg = lazy<VN2_Image> { createInputImage() }
    private val outputImg = lazy<VN2_ImageArr> { createOutputArr() }

    private fun createInputImage(): VN2_Image {
        val inputImage = VN2_Image()

        inputImage.width = bitmap.width
        inputImage.height = bitmap.height
        inputImage.data = BitmapBytes.toPixelBytes(bitmap)
        inputImage.ori_fmt = 0
        inputImage.pix_fmt = 6
        inputImage.mode_fmt = 1
        inputImage.channels = 4

        return inputImage
    }

    private fun createOutputArr(): VN2_ImageArr {
        val outputArr = VN2_ImageArr()

        outputArr.imgsNum = 1
        outputArr.imgsArr = arrayOfNulls(1)
        // Runs once and fills the single slot that imgsNum declares.
        for (i in 0 until 1) {
            outputArr.imgsArr[i] = VN2_Image()
            // With channels 1, a 256x384 request allocates 256*384*1 = 98304 bytes.
            outputArr.imgsArr[i].data = ByteArray(width * height * channels)
            outputArr.imgsArr[i].pix_fmt = 11
            outputArr.imgsArr[i].width = width
            outputArr.imgsArr[i].height = height
            outputArr.imgsArr[i].rect = FloatArray(4)
        }

        return outputArr
    }

    private val lazyInput get() = inputImg.value
    private val lazyOutput get() = outputImg.value

}
