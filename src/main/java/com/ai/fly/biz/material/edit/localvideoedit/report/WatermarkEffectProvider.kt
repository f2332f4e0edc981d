/*
 * Supplies watermark pieces to the video editor. On a SkyTimeline it adds one effect that draws
 * the watermark image with a search-ID text and switches its corner every six seconds; on a
 * PlayerFilterSessionWrapper it adds mask filters through MaskUtil for the logged-in uid. Inputs
 * typed Any are checked by type, and an unmatched type yields an empty list. It also inflates the
 * editor's button view without attaching it.
 */
package com.ai.fly.biz.material.edit.localvideoedit.report

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ai.fly.R
import com.ai.fly.login.LoginService
import com.ai.fly.utils.MaskUtil
import com.bi.basesdk.AppService
import com.dralavo.commonutil.util.PrefsUtil
import com.ycloud.gpuimagefilter.filter.PlayerFilterSessionWrapper
import com.yy.bi.videoeditor.interfaces.IVeWatermark
import com.yy.skymedia.SkyApi
import com.yy.skymedia.SkyCurve
import com.yy.skymedia.SkyEffect
import com.yy.skymedia.SkyEffectDescriptor
import com.yy.skymedia.SkyTimeline
import logging.info
import logging.warn
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo

class WatermarkEffectProvider : IVeWatermark {

    companion object {
        private const val FEATURE_TAG = "VeWatermarkImpl"
    }

    /**
     * Any object other than a SkyTimeline adds nothing and returns an empty list.
     */
    override fun addWatermarkEffects(skyTimeline: Any, endTime: Int): List<Any> {
        return when (skyTimeline) {
            is SkyTimeline -> {
                createWatermarkEffects(skyTimeline, endTime)
            }
            else -> {
                ArrayList()
            }
        }
    }

    override fun createButtonView(container: ViewGroup): View? {
        return LayoutInflater.from(container.context).inflate(R.layout.mvbit_video_editor_btn_view, container, false)
    }

    override fun addMaskEffects(playerFilterSessionWrapper: Any, maskType: Int): List<Int> {
        var watermarks = mutableListOf<Int>()
        if (playerFilterSessionWrapper is PlayerFilterSessionWrapper) {
            // Requires LoginService to be registered, since !! throws when Axis returns null; the
            // mask IDs MaskUtil returns are passed back unchanged.
            watermarks = MaskUtil.getInstance().addMask(playerFilterSessionWrapper, RuntimeInfo.appContext, Axis.getService(LoginService::class.java)!!.uid.toString(), maskType)
        }
        return watermarks
    }

    private fun createWatermarkEffects(timeline: SkyTimeline, endTime: Int): ArrayList<SkyEffect> {
        val mvEffects = ArrayList<SkyEffect>()
        val bitmapPic = MaskUtil.getInstance().getWatermarkEffectPath(RuntimeInfo.appContext)
        Axis.getService(AppService::class.java)?.appName()
        // A stored material ID becomes the text "Search ID:<id>"; a missing or blank one leaves
        // the text empty, so only the image shows.
        var searchId = PrefsUtil.getString("key_material_id", "")
        if (searchId.isNullOrBlank()) {
            searchId = ""
        } else {
            searchId = "Search ID:$searchId"
        }
        var leftTopPosition = true
        info(FEATURE_TAG, "export addWatermark: $searchId")
        val descriptor = SkyEffectDescriptor()
        descriptor.effectClassName = SkyApi.OrangeEffectClassName
        val propMap = HashMap<String, Any>()
        propMap["effectPath"] = bitmapPic
        propMap["type"] = 1
        val ofParamMap = HashMap<String, String>()
        ofParamMap["0:Text"] = searchId
        propMap["ofParam"] = ofParamMap
        descriptor.params = propMap
        val skyFilter = timeline.addEffect(descriptor)
        // If the timeline rejects the effect, an empty list is returned and no curve is set.
        if (skyFilter == null) {
            warn(FEATURE_TAG, "添加水印失败，skyFilter=null")
            return mvEffects
        }
        val path = "/ofParam/0:Location"
        val curve = SkyCurve()
        // Times are in milliseconds, keys in seconds; the do-while always adds a key at 0, even
        // when endTime is negative. E.g. endTime 13000 gives keys 0s→0, 6s→3, 12s→0, then 18000
        // exceeds 13000 and stops.
        var time = 0
        // alternate the watermark corner every 6 seconds
        do {
            curve.addKey(time / 1000.0, if (leftTopPosition) {
                0
            } else {
                3
            })
            info(FEATURE_TAG, "export addWatermark: time=$time, isLeftTopCorner=$leftTopPosition")
            leftTopPosition = !leftTopPosition
            time += 6000
        } while (time <= endTime)
        // Binds the key curve to the location parameter, so the position changes over playback
        // time.
        skyFilter.setParamCurve(path, curve)
        mvEffects.add(skyFilter)
        return mvEffects
    }
}
