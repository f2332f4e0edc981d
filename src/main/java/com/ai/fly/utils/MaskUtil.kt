package com.ai.fly.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.ycloud.gpuimagefilter.filter.PlayerFilterSessionWrapper
import com.ycloud.gpuimagefilter.filter.VideoFilterChain
import java.io.File

/** The app's watermark: its image, drawn once into the files dir, and its mask on the player. */
class MaskUtil private constructor() {

    /** The watermark image (the app's name on a clear ground), made on first use. */
    fun getWatermarkEffectPath(context: Context): String {
        val file = File(context.filesDir, "watermark/watermark.png")
        if (!file.isFile) {
            file.parentFile?.mkdirs()
            val name = context.applicationInfo.loadLabel(context.packageManager).toString()
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = 32f }
            val bitmap = Bitmap.createBitmap(240, 48, Bitmap.Config.ARGB_8888)
            Canvas(bitmap).drawText(name, 8f, 36f, paint)
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        return file.absolutePath
    }

    /** Puts the watermark of [uid] on the player's session; [maskType] 0 is the watermark only. */
    fun addMask(session: PlayerFilterSessionWrapper, context: Context, uid: String, maskType: Int): MutableList<Int> =
        mutableListOf(session.addFilter(getWatermarkEffectPath(context)))

    /** Puts the watermark of [uid] on an export's filter chain, for the video's whole length. */
    fun applyEffect(chain: VideoFilterChain, context: Context, uid: String, durationMs: Int): Int =
        chain.addEffect(getWatermarkEffectPath(context), 1f)

    companion object {
        private val INSTANCE by lazy { MaskUtil() }

        @JvmStatic
        fun getInstance(): MaskUtil = INSTANCE
    }
}
