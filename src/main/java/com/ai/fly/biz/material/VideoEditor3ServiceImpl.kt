package com.ai.fly.biz.material

import com.ai.fly.biz.material.edit.localvideoedit.report.VeStatisticImpl
import com.ai.fly.biz.material.edit.localvideoedit.report.VideoEditorBridge
import com.ai.fly.biz.material.edit.localvideoedit.report.WatermarkEffectProvider
import app.material.interceptor.InterceptorHolder
import com.ai.material.IVideoEditor3Service
import com.ai.material.videoeditor3.VideoEditor3Config
import com.yy.bi.videoeditor.interfaces.AppServices
import tv.athena.annotation.ServiceRegister

/** Sets the template editor up with the app's services: its watermark, its encoder choice, its input ad gate, its pro editor and its statistics. */
@ServiceRegister(serviceInterface = IVideoEditor3Service::class)
class VideoEditor3ServiceImpl : IVideoEditor3Service {
    override fun init() {
        AppServices.getInstance().setWatermarkService(WatermarkEffectProvider())
        AppServices.getInstance().setUseSoftwareEncoder(VideoEditor3Config.isSoftEncode())
        AppServices.getInstance().setAdHelper(InterceptorHolder)
        AppServices.getInstance().setProEditService(VideoEditorBridge())
        AppServices.getInstance().setStatistic(VeStatisticImpl())
    }
}
