package com.yy.bi.videoeditor.interfaces

import android.graphics.Bitmap

/**
 * The image AI that the image inputs use: face landmarks, masks (person, cat or dog, hair, sky,
 * clothes) and styles (comic, cartoon). Each answers null or false when it cannot.
 */
interface ImageServiceApi {
    fun detectFaceAndSaveLandmarkV2(srcPath: String, landmarkPath: String): Boolean
    fun fetchSegmentMask(bitmap: Bitmap, headOnly: Boolean): Bitmap?
    fun fetchCatDogMask(bitmap: Bitmap, headOnly: Boolean): Bitmap?
    fun fetchHair(bitmap: Bitmap): Bitmap?
    fun fetchSky(bitmap: Bitmap): Bitmap?
    fun fetchClothes(bitmap: Bitmap): Bitmap?
    fun fetchComic(bitmap: Bitmap): Bitmap?
    fun fetchCartoon(bitmap: Bitmap): CartoonResult

    /** A cartoon style's outcome: code 0 with the image, or an error code and message. */
    class CartoonResult(val code: Int, val msg: String?, val bitmap: Bitmap?) {
        val message: String? get() = msg
    }

    /** Whether [bitmap] shows a face. */
    fun hasFace(bitmap: Bitmap): Boolean
}
