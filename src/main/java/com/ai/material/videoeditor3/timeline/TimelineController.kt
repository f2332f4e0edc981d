package com.ai.material.videoeditor3.timeline

import android.graphics.Rect
import android.graphics.RectF
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.google.gson.Gson
import com.yy.bi.videoeditor.pojo.timeline.SkyTimelineJSON
import com.yy.bi.videoeditor.pojo.timeline.TimelineConfig
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import com.yy.skymedia.SkyClip
import com.yy.skymedia.SkyEffect
import com.yy.skymedia.SkyEffectDescriptor
import com.yy.skymedia.SkyTimeline

/**
 * The engine timeline of one template folder ([inputResPath], also the cache key): built from the
 * template's saved timeline or from the converter's config, then edited as the inputs change.
 */
class TimelineController(private val inputResPath: String, private val cacheDir: String) {

    var skyTimeline: SkyTimeline = SkyTimeline()
        private set

    val cacheKey: String get() = inputResPath

    fun setup(json: SkyTimelineJSON?, config: TimelineConfig?) {
        skyTimeline = when {
            json != null -> SkyTimeline.fromJson(json.json, inputResPath)
            config != null -> SkyTimeline.fromJson(Gson().toJson(config), inputResPath)
            else -> SkyTimeline()
        }
    }

    fun getTimeline(): SkyTimeline = skyTimeline

    @JvmName("skyTimelineOf")
    fun getSkyTimeline(): SkyTimeline = skyTimeline

    fun getVideoWidth(): Int = skyTimeline.videoParams?.width ?: 0

    fun getVideoHeight(): Int = skyTimeline.videoParams?.height ?: 0

    /** The names of the timeline's clips and effects. */
    val skyNames: List<String>
        get() = skyTimeline.clips.mapNotNull { it.name } + skyTimeline.effects.mapNotNull { it.name }

    fun removeEffect(effect: SkyEffect?) {
        effect?.removeFromOwner()
    }

    /** Loads [effect] anew (same name and parameters), so that it takes its changed input files. */
    fun reloadFilter(effect: SkyEffect, collector: ModificationCollector, uiInfoConf: UIInfoConf?) {
        val descriptor = SkyEffectDescriptor().apply {
            effectClassName = effect.effectClassName
            params = HashMap(effect.params)
        }
        effect.removeFromOwner()
        skyTimeline.addEffect(descriptor)?.name = effect.name
    }

    fun reloadClipsByNames(names: List<String>, path: String, trimStartMs: Long, trimEndMs: Long, layout: RectF?, outputWidth: Int, outputHeight: Int) {
        updateClipsByNames(names, path, trimStartMs, trimEndMs, layout, outputWidth, outputHeight)
    }

    /** Points the clips of [names] at [path], trimmed to [trimStartMs]..[trimEndMs] (0: whole file). */
    fun updateClipsByNames(names: List<String>, path: String, trimStartMs: Long, trimEndMs: Long, layout: RectF?, outputWidth: Int, outputHeight: Int) {
        clipsOf(names).forEach {
            it.path = path
            it.trimStart = trimStartMs / 1000.0
            it.trimEnd = trimEndMs / 1000.0
        }
    }

    fun updateSkyRes(names: List<String>, path: String) {
        clipsOf(names).forEach { it.path = path }
    }

    private fun clipsOf(names: List<String>): List<SkyClip> = skyTimeline.clips.filter { it.name in names }

    companion object {
        /** The crop [rect] of a [srcWidth] x [srcHeight] source as fractions of it; null for none. */
        @JvmStatic
        fun computeLayout(rect: Rect?, srcWidth: Int, srcHeight: Int): RectF? {
            if (rect == null || srcWidth <= 0 || srcHeight <= 0) return null
            return RectF(rect.left.toFloat() / srcWidth, rect.top.toFloat() / srcHeight,
                rect.right.toFloat() / srcWidth, rect.bottom.toFloat() / srcHeight)
        }
    }
}
