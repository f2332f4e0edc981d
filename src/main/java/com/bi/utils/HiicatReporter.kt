/*
 * Holds the report categories passed to the report functions, with each enum mapping a constant to
 * the string or integer value that stands for it. It also keeps shared state: a bounded log queue
 * that ReporterHandler fills and clears on its thread, and the material type currently in use.
 */
package com.bi.utils

import java.util.LinkedList

object HiicatReporter {
    /**
     * Error kinds; value holds the text form apart from the constant name, so a constant can be
     * renamed without changing it.
     */
    enum class Hiicat_ErrorType(val value: String) {
        /*
           合成视频出错
        */
        EXPORT_RECORD_VIDEO_ERROR("export record video error"),


        //合成Template视频出错
        EXPORT_TEMPLATE_ERROR("export template error"),


        //找不到视频素材
        EXPORT_TEMPLATE_FILE_NOT_FOUND_ERROR("export template file not found error"),


        //合成最后点击发表时，状态机出错
        EXPORT_TEMPLATE_END_ERROR("export template end error"),


        //单张图片生成五秒视频出错
        IMAGE_TO_VIDEO_ERROR("image2video error"),


        //检查录制视频目录
        FOLDER_NOT_EXISTS("check_folder_exists"),


        SDK("sdk error"),


        //视频超过时长导致解析失败
        MPEG4Extractor("MPEG4Extractor_oversize"),

        //硬件转码失败
        HARD_TRANSCODE_FAIL("HARD_TRANSCODE_FAIL"),

        //记录视频的时候，模板播放失败
        TEMPLATE_VIDEO_PLAY_FAIL("template video play fail"),

        LOAD_TEMPLATE_ERROR("load_temple_error"),
        LOAD_TEMPLATE_FAIL("load_temple_fail"),
        LOAD_TEMPLATE_RETRY_WITH_SUBMIT("load_temple_retry_with_submit"),
        EXPORT_TEMPLATE_NO_BGVIDEO_ERROR_INFO("bg_video_no_find_error"),
        TEMPLATE_CHOOSE_IMAGE_FAIL("choose_image_fail"),
        //手机不支持视频拍摄
        VIDEO_NOT_SUPPORT("video_not_support"),
        UNKNOWN("unknown");
    }

    /**
     * Event kinds, grouped into video export, template export, template text change, GL version
     * and recording frame rate.
     */
    enum class Hiicat_EventType(val value: String) {
        /*
           合成视频
        */
        EXPORT_RECORD_VIDEO_BEGAN("export record video began"),
        EXPORT_RECORD_VIDEO_SUCCESS("export record video success"),
        EXPORT_RECORD_VIDEO_FAIL("export record video fail"),

        /*
           合成Template视频
        */
        EXPORT_TEMPLATE_BEGAN("export template began"),
        EXPORT_TEMPLATE_SUCCESS("export template success"),
        EXPORT_TEMPLATE_SUCCESS_TO_NEXT_VIEW("export template success to nextView"),
        EXPORT_TEMPLATE_CANCEL("export template cancel"),
        EXPORT_TEMPLATE_FAIL("export template fail"),
        EXPORT_TEMPLATE_OUT_OF_TIME("export template out of time"),

        /*
          更换模板文字
        */
        TEMPLATE_CHANGED_TEXT("template changed text"),

        /*
          glVersion
        */
        GLVERSION("glVersion"),

        /*
          Fps
        */
        RECORD_FPS("recordFPS"),

        UNKNOWN("unknown");

    }

    /**
     * Performance kinds, paired with a duration in reportPerformance.
     */
    enum class Hiicat_PerformanceType(val value: String) {
        EXPORT_MAIN_TAB_ABTEST("exportMainTabABTest"),

        /*
          录制视频
        */
        EXPORT_RECORD_VIDEO("exportRecordVideo"),
        /*
            合成模板
         */
        EXPORT_TEMPLATE("exportTemplate"),

        UNKNOWN("unknown"),

    }

    /**
     * Material kinds carry the integer codes 0 to 2, with 99 for unknown.
     */
    enum class Hiicat_Material_Type(val value: Int) {
        //模板
        TEMPLATE(0),
        //表情
        EXPRESSION(1),
        //编辑特效
        EDIT_EFFECT(2),

        UNKNOWN(99);
    }

    /**
     * ReporterHandler appends to this queue only while it holds fewer than 50 entries, and empties
     * it on message 50.
     */
    var logQueue = LinkedList<String>()
    /**
     * Starts as UNKNOWN (code 99) until a caller assigns the current material kind.
     */
    var material_type = Hiicat_Material_Type.UNKNOWN;

    /**
     * Extra parameters are keyed by name, and their values may be null.
     */
    fun reportEvent(type: Hiicat_EventType, moreParams: Map<String, String?>) {
    }

    fun reportError(
        type: Hiicat_ErrorType,
        info: String,
        m_id: String,
        m_name: String,
        m_url: String
    ) {
    }

    fun reportPerformance(type: Hiicat_PerformanceType, duration: Double) {
    }

    fun reportStatus(status: Int, msg: String) {
    }

    fun flushPending() {
    }


}
