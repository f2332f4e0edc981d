/*
 * Loads a video-edit template described by a VideoEditOptions and gives the editor what it needs
 * from it: UI config, timeline data, input items, the source video size and encoder settings.
 * load() must run first, because nearly every getter reads the lateinit editOption. load() parses
 * uiinfo.conf, timeline0.sky and skyinput0.conf in turn. Only when no timeline0.sky was read does
 * it convert the inputs into a TimelineConfig, rewrite skyinput0.conf and probe the video size.
 * Each load() records a TimelineCache use for the project path, which popTimelineUse() releases,
 * and prepare() copies fonts on a background coroutine and reports the outcome through LiveData.
 */
package com.ai.material.videoeditor3.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.timeline.TimelineCache
import com.ai.material.videoeditor3.timeline.TimelineConverter
import com.ycloud.api.process.AdClickHandler
import com.ycloud.api.process.VideoSize
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.timeline.SkyInputConfig
import com.yy.bi.videoeditor.pojo.timeline.SkyTimelineJSON
import com.yy.bi.videoeditor.pojo.timeline.TimelineConfig
import com.yy.bi.videoeditor.pojo.uiinfo.MergedVideo
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import com.yy.bi.videoeditor.utils.DavinciLog
import com.yy.bi.videoeditor.utils.SegmentClass
import com.yy.skymedia.SkyAudioParams
import com.yy.skymedia.SkyEncodingParams
import com.yy.skymedia.SkyTimeline
import com.yy.skymedia.SkyVideoParams
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import log.Logger

class VideoEditViewModel(appContext: Application) : AndroidViewModel(appContext) {

    private val application: Application = appContext

    // 输入的参数
    private lateinit var editOption: VideoEditOptions

    /**
     * Stays null when uiinfo.conf is missing or fails to parse, so getMergedVideo() and the
     * width/height getters fall back to the probed size.
     */
    private var uiInfoConf: UIInfoConf? = null

    // 时间线中间层
    private var timelineConfig: TimelineConfig? = null

    // 时间线
    private var skyTimelineJson: SkyTimelineJSON? = null

    // 存放的是从sky配置文件读取的数据
    private var skyInputConfig: SkyInputConfig? = null

    /**视频片的尺寸 */
    private var videoSize: VideoSize? = null

    /**
     * The first rect of the merged video's config wins over the probed size. With no rect and no
     * probe (videoSize is set only on the conversion path of load), the result is 0.
     */
    fun getVideoHeight(): Int? {
        if (!getMergedVideo()?.videoConfig?.rect.isNullOrEmpty()) {
            return getMergedVideo()?.videoConfig?.rect?.get(0)?.height
        }
        return getVideoSize()?.height ?: 0
    }

    fun getVideoSize() = videoSize

    fun getVideoPath(): String? {
        return getResAbsolutePath(editOption.videoInputBean.videoPath)
    }

    /**
     * Mirrors getVideoHeight(): rect[0].width if any rect exists, else the probed width, else 0.
     */
    fun getVideoWidth(): Int? {
        if (!getMergedVideo()?.videoConfig?.rect.isNullOrEmpty()) {
            return getMergedVideo()?.videoConfig?.rect?.get(0)?.width
        }
        return getVideoSize()?.width ?: 0
    }

    fun getEditOption(): VideoEditOptions {
        return editOption
    }

    fun getInputResourcePath(): String {
        return editOption.inputResourcePath
    }

    /**
     * ofEffect绝对路径文件
     */
    fun getOfEffectFilepath(): String? {
        return getResAbsolutePath(editOption.videoInputBean.videoEffect)
    }

    /**
     * 得到输入素材的绝对路径
     */
    fun getResAbsolutePath(resPath: String?): String? {
        return editOption.getResAbsolutePath(resPath)
    }

    /**
     * Linear scan that resolves each item's relative path and compares it with srcPath, so srcPath
     * must already be absolute. It returns the first match, and null for an empty srcPath, no
     * config or no match.
     */
    fun getResBean(srcPath: String): SkyInputConfig.Item? {
        if (srcPath.isEmpty()) return null
        skyInputConfig?.items?.forEach {
            if (getResAbsolutePath(it.path) == srcPath) {
                return it
            }
        }
        return null
    }

    fun getSkyTimelineJSON() = skyTimelineJson

    fun getTimelineConfig() = timelineConfig

    /**
     * Holds exactly one entry, keyed by the effect file's absolute path. The !! throws if that
     * path resolves to null.
     */
    fun getUiInfoMap(): Map<String, UIInfoConf?> {
        val map = HashMap<String, UIInfoConf?>()
        map[getOfEffectFilepath()!!] = getUiInfo()
        return map
    }

    /**
     * Each setting takes the output bean's value when it is positive and otherwise falls back. For
     * example, bps 4000 gives 4,000,000 bit/s, while bps 0 gives 2,000,000.
     */
    fun buildEncodingParams(timeline: SkyTimeline): SkyEncodingParams {
        val videoOutputBean = getEditOption().videoOutputBean

        val encodingParams = SkyEncodingParams()
        val outputBps = videoOutputBean.bps
        if (outputBps > 0) {
            // SkySDK设置码率单位是bit/s，而videoeditor-core-sdk是kb/s，结果需要乘以1000
            encodingParams.videoBitRate = outputBps * 1000.toLong()
        } else {
            encodingParams.videoBitRate = 2_000_000L
        }

        val videoParams = SkyVideoParams()
        val outputFps = videoOutputBean.fps
        if (outputFps > 0) {
            videoParams.frameRate = outputFps.toDouble()
        } else {
            // A non-positive output fps takes the timeline's own frame rate, or 30.0 if the
            // timeline has no video params.
            videoParams.frameRate = timeline.videoParams?.frameRate ?: 30.0
        }

        //缩放模式
        val outputScaleMode = videoOutputBean.scaleMode
        // Any non-positive scale mode, including 0, becomes 1.
        videoParams.scaleMode = if (outputScaleMode > 0) outputScaleMode else 1

        //宽度和高度
        videoParams.width = videoOutputBean.width
        // Width chain: output width, then merged-video rect or probed width, then 544. For
        // example, output width 0, no rect and no probe gives 544.
        if (videoParams.width <= 0) {
            videoParams.width = getVideoWidth() ?: 0
            if (videoParams.width <= 0) {
                //通用分辨率
                videoParams.width = 544
            }
        }
        videoParams.height = videoOutputBean.height
        // Same chain for height, ending at 960, so a fully unknown size encodes as 544x960.
        if (videoParams.height <= 0) {
            videoParams.height = getVideoHeight() ?: 0
            if (videoParams.height <= 0) {
                //通用分辨率
                videoParams.height = 960
            }
        }

        //VIDEO硬件编码、软件编码
        encodingParams.isVideoHardencode = !editOption.isUseSoftwareEncoder

        encodingParams.videoParams = videoParams
        encodingParams.audioParams = timeline.audioParams

        // If the timeline carries no audio params, defaults are used: 2 channels, 44100 Hz, format
        // 1.
        if (encodingParams.audioParams == null) {
            val audioParams = SkyAudioParams()
            audioParams.channelCount = 2
            audioParams.sampleRate = 44100
            audioParams.format = 1
            encodingParams.audioParams = audioParams
        }
        return encodingParams
    }

    /**
     * 输入参数列表
     */
    fun getInputBeanList(): List<InputBean> {
        return editOption.inputBeanList
    }

    /**
     * 获取模板id
     */
    fun getMaterialId(): String {
        return editOption.materialId
    }

    /**
     * 获取模板名称
     */
    fun getMaterialName(): String {
        return editOption.materialName
    }

    /**
     * @return videoConfig.mergedVideo信息
     */
    fun getMergedVideo(): MergedVideo? {
        return uiInfoConf?.videoConfig?.mergedVideo
    }

    fun getUiInfo(): UIInfoConf? {
        return uiInfoConf
    }

    /**
     * editOption is assigned first because pushTimelineUse() and every path lookup below read it.
     * Each parse step catches its own failure and nulls its field, so one bad file does not stop
     * the others.
     */
    fun load(option: VideoEditOptions) {
        this.editOption = option
        pushTimelineUse()

        try {
            // A null path makes the !! throw inside the try, which is logged like a parse error.
            val uiinfoConfPath = option.getResAbsolutePath("uiinfo.conf")!!
            uiInfoConf = UIInfoConf.fromFile(File(uiinfoConfPath))
        } catch (e: Exception) {
            Logger.e(TAG, "parse uiInfoConf failed.", e)
            uiInfoConf = null
        }

        try {
            // A missing timeline0.sky just leaves skyTimelineJson null without an exception, which
            // selects the conversion branch below.
            val timelineFilepath = option.getResAbsolutePath("timeline0.sky")
            val timelineFile =
                if (timelineFilepath != null && File(timelineFilepath).exists()) timelineFilepath else null
            skyTimelineJson =
                if (timelineFile != null) SkyTimelineJSON.fromFilePath(timelineFile) else null
        } catch (e: Exception) {
            Logger.e(TAG, "parse skyTimelineJson failed.", e)
            skyTimelineJson = null
        }


        // load SkyInputConfig
        try {
            val skyinput0Filepath = getResAbsolutePath("skyinput0.conf")!!
            val skyInputFile = File(skyinput0Filepath)
            skyInputConfig = SkyInputConfig.parse(skyInputFile)
        } catch (e: Exception) {
            Logger.e(TAG, "parse skyInputConfig failed.", e)
            skyInputConfig = null
        }

        // build TimelineConfig
        if (skyTimelineJson == null) {
            var timeline: TimelineConverter.Result? = null
            val projectPath = getInputResourcePath()
            try {
                timeline = TimelineConverter().convert(
                    inputBeans = editOption.inputBeanList,
                    videoInputBean = editOption.videoInputBean,
                    uiInfoConf = uiInfoConf,
                    projectPath = projectPath,
                )
            } catch (e: Exception) {
                Logger.e(TAG, "parse convert skyTimelineJson failed.", e)
            }
            timeline?.let {
                this.timelineConfig = it.timelineConfig()
                this.skyInputConfig = it.skyInputConfig()
                val items = it.skyInputConfig()
                val skyinput0Filepath = getResAbsolutePath("skyinput0.conf")!!
                DavinciLog.writeText(skyinput0Filepath, SegmentClass.encode(items.items))
            }
            // The probe runs even when conversion failed, so the size getters still have a
            // fallback.
            this.videoSize = AdClickHandler.probe(getVideoPath(), false)
        }
    }

    /**
     * True only after a successful conversion in load(). A loaded timeline0.sky alone does not set
     * timelineConfig.
     */
    fun hasTimeline() = timelineConfig != null

    /**
     * Each call returns a new LiveData. It receives null on success, a VideoEditException
     * unchanged, or any other exception wrapped with its message. postValue is used because the
     * work runs on Dispatchers.Default, and the job is cancelled with viewModelScope.
     */
    fun prepare(): LiveData<VideoEditException?> {
        val liveData = MutableLiveData<VideoEditException?>()
        viewModelScope.launch(Dispatchers.Default) {
            try {
                prepareFonts()
                liveData.postValue(null)
            } catch (e: VideoEditException) {
                liveData.postValue(e)
            } catch (e: Exception) {
                liveData.postValue(VideoEditException(e.message, e))
            }
        }
        return liveData
    }

    /**
     * 时间线不用后要释放掉缓存
     */
    fun popTimelineUse() {
        // Uses the input path of the currently loaded option, so it releases the use recorded for
        // that same path by pushTimelineUse().
        val projectPath = getInputResourcePath()
        TimelineCache.pop(projectPath)
    }

    // 把字体文件拷贝到素材中字体所在的路径
    private fun prepareFonts() {
        // Beans without both a fontPath and a fontName are skipped. The destination is fontPath
        // resolved inside the material, and the source comes from
        // editOption.getFontPath(fontName). The first failure stops the loop, and fonts copied
        // before it stay in place.
        val inputBeans = getInputBeanList()
        for (bean in inputBeans) {
            val fontPath = bean.fontPath
            if (fontPath.isNullOrEmpty()) continue
            val fontName = bean.fontName
            if (fontName.isNullOrEmpty()) continue
            val fontFileDest = File(getResAbsolutePath(bean.fontPath)!!)
            val sourceFile = File(editOption.getFontPath(bean.fontName)!!)
            if (sourceFile.exists()) {
                try {
                    // Overwrites any existing file at the destination. A failed copy is logged
                    // and thrown, so it reaches the prepare() LiveData.
                    sourceFile.copyTo(fontFileDest, true)
                } catch (e: Exception) {
                    val error = VideoEditException(
                        application.getString(R.string.video_editor_copy_font_fail), e
                    )
                    Logger.e(
                        TAG,
                        "prepareFont() failed(), sourceFile exist.",
                        error
                    )
                    throw error
                }
            } else {
                // A missing source font is logged and thrown, which ends the loop.
                val error = VideoEditException(
                    application.getString(R.string.video_editor_copy_font_error_no_find),
                    "copy font file failed:$sourceFile is not exist."
                )
                Logger.e(
                    TAG,
                    "prepareFont() failed(), sourceFile not exist.",
                    error
                )
                throw error
            }
        }
    }

    /**
     * load() already calls this once per load, so each such load needs one popTimelineUse() to
     * balance the cache count for that project path.
     */
    fun pushTimelineUse() {
        val projectPath = getInputResourcePath()
        TimelineCache.push(projectPath)
    }

    companion object {
        private const val TAG = "VideoEditViewModel"
    }

}
