/*
 * Carries the state of a post flow: a ResultCode value, a server error code and message, two
 * upload progress values in the range 0 to 1, and a created moment. Extending Exception lets the
 * same object be thrown as well as returned. reset returns it to its defaults.
 */
package com.ai.material.pro.post.bean

import androidx.annotation.IntDef
import com.ai.fly.base.wup.VF.MomentWrap
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

data class ProEditPostResult(
    var resultCode: Int = 0,
    var tmpPostServerCode: Int = 0,//服务器定义的错误code
    var tmpPostServerMsg: String? = null,//服务器定义的错误描述
    var bgVideoPostProgress: Float = 0f,//背景视频上传进度0-1f
    var customTmpPostProgress: Float = 0f,//作品上传进度0-1f
    var momentWrap: MomentWrap? = null//客户端创建作品
) : Exception() {


    /**
     * Restores each property to its constructor default, so a reused instance keeps no code,
     * message, progress or moment from an earlier run.
     */
    fun reset() {
        resultCode = 0
        tmpPostServerCode = 0
        tmpPostServerMsg = null
        bgVideoPostProgress = 0f
        customTmpPostProgress = 0f
        momentWrap = null
    }

    /**
     * Limits annotated Int values to these constants; positive codes mark success or an
     * in-progress stage, and negative codes mark failures.
     */
    @IntDef(
        ResultCode.SUCCESS,
        ResultCode.RESULT_VIDEO_UPLOADING,
        ResultCode.PRO_MATERIAL_UPLOADING,
        ResultCode.WAIT_BG_VIDEO_ID,
        ResultCode.ERROR_TMP_VIDEO_POST,
        ResultCode.ERROR_TMP_VIDEO_UPLOAD,
        ResultCode.ERROR_TMP_VIDEO_LOCAL_PATH,
        ResultCode.ERROR_PRO_MATERIAL_ID,
        ResultCode.ERROR_PRO_MATERIAL_UPLOAD,
        ResultCode.ERROR_PRO_MATERIAL_LOCAL_PATH
    )
    /**
     * SOURCE retention keeps the annotation out of compiled classes, so it only guides static
     * checks.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ResultCode {

        companion object {

            const val SUCCESS = 1//正常

            // 上传资源ing
            const val PRO_MATERIAL_UPLOADING = 3

            /**
             *  背景视频准备ing，需要等待背景视频媒体id
             */
            const val WAIT_BG_VIDEO_ID = 2

            //作品资源上传
            const val RESULT_VIDEO_UPLOADING = 4


            //出错上报后台code
            //后台作品资源发布失败
            const val ERROR_TMP_VIDEO_POST = -11

            //作品资源上传失败
            const val ERROR_TMP_VIDEO_UPLOAD = -9

            //作品资源本地路径为空
            const val ERROR_TMP_VIDEO_LOCAL_PATH = -7

            //模板资源返回id失败或为空
            const val ERROR_PRO_MATERIAL_ID = -5

            //模板资源上传失败
            const val ERROR_PRO_MATERIAL_UPLOAD = -3

            //模板资源本地路径为空
            const val ERROR_PRO_MATERIAL_LOCAL_PATH = -1
        }
    }

    /**
     * Lists all six constructor properties; the Throwable message and cause are not included.
     */
    override fun toString(): String {
        return "ProEditPostResult(resultCode=$resultCode, tmpPostServerCode=$tmpPostServerCode, tmpPostServerMsg=$tmpPostServerMsg, bgVideoPostProgress=$bgVideoPostProgress, customTmpPostProgress=$customTmpPostProgress, momentWrap=$momentWrap)"
    }


}
