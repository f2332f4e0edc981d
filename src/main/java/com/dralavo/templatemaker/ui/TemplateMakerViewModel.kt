package com.dralavo.templatemaker.ui

import android.app.Application
import android.graphics.BitmapFactory
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dralavo.templatemaker.bean.EffectContext
import com.dralavo.templatemaker.bean.EffectItem
import com.dralavo.templatemaker.bean.EffectWrapper
import com.dralavo.templatemaker.bean.TemplateSessionConfig
import com.google.gson.Gson
import com.ycloud.api.process.MediaInfo
import com.ycloud.api.process.MediaProbe
import com.ycloud.gpuimagefilter.filter.PlayerFilterSessionWrapper
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/** The maker's session: its config, the player's template and filter group, and the effects made of its inputs. */
class TemplateMakerViewModel(application: Application) : AndroidViewModel(application) {
    var config: TemplateSessionConfig? = null
    val playingState = MutableLiveData<Boolean>()
    /** The effects added to the filter group once the player is prepared. */
    val effects = MutableLiveData<List<EffectContext>>()
    /** The effects picked from the panel, in order (the posted template's config), and the last one added to the filter group. */
    val effectItems = ArrayList<EffectItem>()
    val pickedEffect = MutableLiveData<EffectContext>()
    var videoInfo: MediaInfo? = null
        private set
    private var filterGroup: PlayerFilterSessionWrapper? = null

    fun setFilterGroup(group: PlayerFilterSessionWrapper?) {
        filterGroup = group
    }

    /** The template that the player plays: a timeline whose one clip is the background video. */
    fun getTemplateJsonFile(): File {
        val path = config?.bgVideoPath
        val info = MediaProbe.probe(path, false).also { videoInfo = it }
        val json = JSONObject().put("width", info?.width ?: 0).put("height", info?.height ?: 0).put("duration", (info?.duration ?: 0.0) * 1000)
            .put("clips", JSONArray().put(JSONObject().put("name", "bg").put("path", path)))
        return File(getApplication<Application>().cacheDir, "templatemaker/template.json").apply { parentFile?.mkdirs(); writeText(json.toString()) }
    }

    /** Adds each input of the session as an effect (once): its picture in the middle of the video, at most half its size. */
    fun onPlayerPrepared() {
        val group = filterGroup ?: return
        if (effects.value != null) return
        val w = videoInfo?.width?.toFloat() ?: 0f
        val h = videoInfo?.height?.toFloat() ?: 0f
        effects.value = config?.effectConfigs.orEmpty().map { c ->
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(c.inputPath, it) }
            val k = if (bounds.outWidth > 0 && bounds.outHeight > 0) minOf(w / 2 / bounds.outWidth, h / 2 / bounds.outHeight) else 0f
            val inner = EffectWrapper.TransformInfo(w / 2, h / 2, if (k > 0) bounds.outWidth * k else w / 2, if (k > 0) bounds.outHeight * k else h / 2)
            EffectContext(EffectWrapper(group.addFilter(c.inputPath), EffectWrapper.UiInfoConf(), EffectWrapper.TransformInfo(w / 2, h / 2, w, h), inner), c)
        }
    }

    /** Adds a downloaded effect of the panel (its package) to the filter group, in the middle of the video at half its size; false before the player is prepared. */
    fun addEffectItem(item: EffectItem): Boolean {
        val group = filterGroup ?: return false
        val w = videoInfo?.width?.toFloat() ?: 0f
        val h = videoInfo?.height?.toFloat() ?: 0f
        effectItems.add(item)
        val inner = EffectWrapper.TransformInfo(w / 2, h / 2, w / 2, h / 2)
        pickedEffect.value = EffectContext(EffectWrapper(group.addFilter(item.effectZipPath), EffectWrapper.UiInfoConf(), EffectWrapper.TransformInfo(w / 2, h / 2, w, h), inner), null)
        return true
    }

    /** The config posted with the template: the picked effects by position. */
    fun templateConfig(): String = Gson().toJson(mapOf("effectItems" to effectItems.withIndex().associate { it.index to it.value }))
}
