package com.ai.material.pro.session

import com.ai.material.pro.bean.EffectConfig
import com.ai.material.pro.bean.EffectContext
import com.ai.material.pro.bean.EffectWrapper
import com.ai.material.pro.bean.ProSessionConfig
import com.ai.material.pro.post.bean.ProEditExportParam
import com.ai.material.videoeditor3.timeline.TimelineController
import com.google.gson.Gson
import com.yy.skymedia.SkyApi
import com.yy.skymedia.SkyEffectDescriptor
import com.yy.skymedia.SkyTimeline
import io.reactivex.Observable
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/**
 * One pro edit of a template: the effects added to its timeline, each unpacked under the
 * template's "pro" folder, and the material package (the template with its effects) that a post sends.
 */
class ProEditSession(val id: Int, val config: ProSessionConfig) {
    private val effects = CopyOnWriteArrayList<EffectContext>()
    private val proDir = File(config.inputResourcePath, "pro")
    private var nextTrack = 1

    fun getAllEffects(): List<EffectContext> = ArrayList(effects)

    fun getEffectContext(trackId: String?): EffectContext? = effects.firstOrNull { it.wrapper.skyEffectTrackId == trackId }

    /** Unpacks the effect's package and puts it on the timeline as an orange effect of its folder. */
    fun addEffect(timeline: TimelineController, config: EffectConfig): Observable<EffectContext> = Observable.fromCallable {
        val zip = config.item.effectZipPath ?: throw IOException("effect ${config.item.id} is not downloaded")
        val trackId = "pro_track_${nextTrack++}"
        val dir = File(proDir, trackId)
        unzip(File(zip), dir)
        val context = EffectContext(EffectWrapper(trackId, put(timeline.getTimeline(), trackId, config.item.id, dir)), config)
        effects.add(context)
        context
    }

    /** The effect is named by its track, which the timeline's JSON (and so undo and redo) keeps. */
    private fun put(timeline: SkyTimeline, trackId: String, effectId: Int, dir: File) = timeline.addEffect(SkyEffectDescriptor().apply {
        effectClassName = SkyApi.OrangeEffectClassName
        params = hashMapOf<String, Any>("effectId" to effectId, "effectPath" to File(dir, "effect0.ofeffect").path)
    })?.also { it.name = trackId }

    fun updateEffectTransform(timeline: TimelineController, wrapper: EffectWrapper?): Boolean = getEffectContext(wrapper?.skyEffectTrackId) != null

    fun moveProTrack(timeline: TimelineController, index: String?): Boolean = getEffectContext(index) != null

    fun removeEffect(timeline: TimelineController, wrapper: EffectWrapper) {
        val context = getEffectContext(wrapper.skyEffectTrackId) ?: return
        timeline.getTimeline().getEffects().filter { it.name == wrapper.skyEffectTrackId }.forEach { it.removeFromOwner() }
        effects.remove(context)
        File(proDir, wrapper.skyEffectTrackId).deleteRecursively()
    }

    fun removeEffects(timeline: TimelineController, wrappers: List<EffectWrapper>) = wrappers.forEach { removeEffect(timeline, it) }

    /** Writes the added effects (track, effect id) to pro/custom_effects.json. */
    fun saveCustomEffect(): Boolean = try {
        proDir.mkdirs()
        File(proDir, "custom_effects.json").writeText(Gson().toJson(effects.map { mapOf("track" to it.wrapper.skyEffectTrackId, "id" to it.config.item.id) }))
        true
    } catch (e: IOException) {
        false
    }

    /** Puts back on the timeline the session's effects that are no longer on it. */
    fun restoreCustomEffect(timeline: SkyTimeline) {
        val onTimeline = timeline.getEffects().map { it.name }.toSet()
        effects.filter { it.wrapper.skyEffectTrackId !in onTimeline }
            .forEach { put(timeline, it.wrapper.skyEffectTrackId, it.config.item.id, File(proDir, it.wrapper.skyEffectTrackId)) }
    }

    /** Zips the template folder with its effects (but earlier packages) into pro/pro_material.zip; its path. */
    fun zipProMaterialPkg(): String? {
        val root = File(config.inputResourcePath)
        val out = File(proDir, "pro_material.zip")
        proDir.mkdirs()
        return try {
            ZipOutputStream(out.outputStream()).use { zip ->
                root.walkTopDown().filter { it.isFile && it != out }.forEach { file ->
                    zip.putNextEntry(ZipEntry(file.relativeTo(root).path))
                    file.inputStream().use { it.copyTo(zip) }
                    zip.closeEntry()
                }
            }
            out.path
        } catch (e: IOException) {
            null
        }
    }

    /** The post's config (the effects on the timeline, by track) and the material package. */
    fun exportSaveConfAndZip(timeline: TimelineController): ProEditExportParam {
        saveCustomEffect()
        val conf = Gson().toJson(mapOf("effects" to effects.map { mapOf("track" to it.wrapper.skyEffectTrackId, "id" to it.config.item.id, "type" to it.config.item.effType) }))
        val zip = zipProMaterialPkg() ?: throw IOException("material package not written")
        return ProEditExportParam(0, config.materialId, config.patternId, conf, "1", zip)
    }

    private fun unzip(zip: File, dir: File) {
        dir.mkdirs()
        ZipFile(zip).use { z ->
            for (entry in z.entries()) {
                val target = File(dir, entry.name)
                if (!target.canonicalPath.startsWith(dir.canonicalPath + File.separator)) throw IOException("bad entry ${entry.name}")
                if (entry.isDirectory) target.mkdirs() else {
                    target.parentFile?.mkdirs()
                    z.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
                }
            }
        }
    }
}
