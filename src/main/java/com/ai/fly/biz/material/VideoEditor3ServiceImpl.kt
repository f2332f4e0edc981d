package com.ai.fly.biz.material

import com.ai.fly.biz.material.edit.localvideoedit.report.WatermarkEffectProvider
import com.ai.material.IVideoEditor3Service
import com.ai.material.videoeditor3.VideoEditor3Config
import com.yy.bi.videoeditor.interfaces.AppServices
import tv.athena.annotation.ServiceRegister

/** Sets the template editor up with the app's services: its watermark and its encoder choice. */
@ServiceRegister(serviceInterface = IVideoEditor3Service::class)
class VideoEditor3ServiceImpl : IVideoEditor3Service {
    override fun init() {
        AppServices.getInstance().setWatermarkService(WatermarkEffectProvider())
        AppServices.getInstance().setUseSoftwareEncoder(VideoEditor3Config.isSoftEncode())
    }
}
