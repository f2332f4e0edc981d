/*
 * Restyles a picked image on a server. It runs only when an image service exists and the input
 * bean has both a server style and a server path; otherwise the step is skipped with proceed().
 * processImage uploads the file, submits a styling job, polls the job's state and downloads the
 * result URL to the resolved output path. While this runs, an IntAnimator shows fake progress,
 * which reaches the caller through progressListener. finishCancel, finishSuccess and onError each
 * clear that listener and cancel the animator. Cancellation is checked after each service call and
 * in the download callback.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.text.TextUtils
import android.webkit.URLUtil
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.dralavo.commonutil.thread.ThreadUtil
import com.dralavo.storage.downloader.DownloadListener
import com.dralavo.storage.downloader.DownloadManager
import com.dralavo.storage.downloader.DownloadResult
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.serviceimage.ServerImageQuery
import com.yy.bi.videoeditor.serviceimage.ServerImageService
import com.yy.bi.videoeditor.utils.FileUtils
import com.yy.bi.videoeditor.utils.IntAnimator
import logging.Logger.error
import logging.Logger.info
import logging.Logger.warn
import tv.athena.util.NetworkUtils
import java.io.File

/**
 * [com.ai.material.videoeditor3.ui.component.InputImageComponent] 的处理
 *
 * 处理服务端的
 */
class InputServerImageHandler(
    private val context: Context,
    private val inputResourcePath:String
) : InputComponentTask<InputImageComponent>(), IntAnimator.ValueListener
{

    // When this is null, execute skips the server step and calls proceed().
    private val serverImageService: ServerImageService? = AppServices.getInstance().serverImageService()

    /**
     * 作假进度的
     */
    private val fakeProgress by lazy {
        // Built on first use, which is the posted startFakeProgress call or a posted cancel in one
        // of the finish paths.
        IntAnimator()
    }

    private var progressListener:ComponentTaskListener? = null

    override fun execute(
        inputComponent: InputImageComponent,
        listener: ComponentTaskListener,
        modificationCollector: ModificationCollector
    ) {
        val inputBean = inputComponent.inputBean

        // Both parts are required: a missing service, an empty serverStyle or an empty serverPath
        // all go straight to proceed().
        if(serverImageService != null && needServerImage(inputBean)) {

            info(TAG,"handleBySelf() needServerImage.")

            // A null imageUri (no image picked) yields a null file, which fails the validity check
            // below and skips the step, as InputImageHandler does; a picked but invalid file fails.
            val inputImageFile = inputComponent.imageUri?.let { File(it.path!!) }

            // 检查二进制文件是否真的存在
            if (!FileUtils.isValidFile(inputImageFile)) {
                warn(TAG,"handleBySelf() inputImageFile=$inputImageFile")
                warn(TAG,"handleBySelf() mService=$serverImageService")
                if (inputImageFile == null) proceed()
                else listener.onFailure(inputComponent, VideoEditException("Invalid input image file.", "Invalid input image file."), null)
                return
            }

            // The output location is serverPath resolved against inputResourcePath; the !! below
            // throws if that resolution returns null.
            val outputImagePath = resolveResourcePath(inputBean.serverPath)

            val outputImageFile = File(outputImagePath!!)

            processImage(inputImageFile!!,outputImageFile,inputComponent,listener)

        }
        else{
            proceed()
            info(TAG,"handleBySelf() no need server image.")
        }
    }

    // Upload, job submission and polling return their results directly on the calling thread; only
    // the download finishes later in a callback. Each path ends in exactly one of finishCancel,
    // finishSuccess or onError.
    private fun processImage(
        inputImageFile: File,
        outputImageFile: File,
        component: InputImageComponent,
        listener: ComponentTaskListener
    ) {
        info(TAG, "process() uploadImage start.")
        // progressListener is the only route to the caller. Each finish path clears it, so only the first
        // outcome and no later progress reaches the listener.
        progressListener = listener

        // 启动假进度
        ThreadUtil.post { startFakeProgress() }

        // 根据返回值判断处理结果
        val img = serverImageService!!.uploadImage(inputImageFile)
        // 检查任务状态
        if (listener.isCanceled()) {
            info(TAG, "process() cancel after uploadImage")
            finishCancel()
            return
        }

        // A null result, or one that is not an http or https URL, counts as an upload failure; the
        // network state only changes the error message.
        if (img == null || !URLUtil.isNetworkUrl(img)) {

            AppServices.getInstance().statService().reportEvent("ServerImageHandlerFailed", "上传图片失败")

            if( !NetworkUtils.isNetworkConnected(context)) {
                warn(TAG,"process() Upload image failed! Network is not available.")
                onError("Upload image failed! Network is unavailable.", component)
            }
            else{
                warn(TAG,"process() Upload image failed! Network is available.")
                onError("Upload image failed.", component)
            }

            return
        }


        info(TAG,"process() makeImageByServer start.$img")
        // 提交服务器进行照片风格转换 MakeImage
        val token = serverImageService!!.makeImageByServer(img, component.inputBean.serverStyle)
        if (listener.isCanceled()) {
            info(TAG,"process() cancel after makeImageByServer")
            finishCancel()
            return
        }

        if (token == null) {
            AppServices.getInstance().statService().reportEvent("ServerImageHandlerFailed", "获取token失败")
            info(TAG,"process() Failed to get image from server!")
            onError("Failed to get image from server", component)
            return
        }
        info(TAG,"process() queryServerImageState start.")
        //开始计时
        val startTime = System.currentTimeMillis()
        // 3秒轮询一次，超过一分钟则判断超时，停止轮询
        var state: ServerImageQuery.State? = null
        // i only numbers the attempts in the log.
        var i = 1
        while (true) {
            info(TAG,"process() queryServerImageState count=$i")
            if (listener.isCanceled()) {
                info(TAG,"process() queryServerImageState is canceled")
                finishCancel()
                return
            }

            state = serverImageService!!.queryServerImageState(token)
            if (listener.isCanceled()) {
                info(TAG,"process() queryServerImageState is canceled")
                finishCancel()
                return
            }

            // A null state or code 0 means the job is still pending; polling goes on every 3 s
            // until 60000 ms have passed since startTime. With instant queries, the attempts at 0,
            // 3, …, 57 s sleep again and the one at about 60 s breaks, about 21 queries in all.
            if (System.currentTimeMillis() - startTime < 60000L && (state == null || state.code == 0)) {
                android.os.SystemClock.sleep(3000L)
                i++
            } else {
                break
            }
        }

        // 返回成功/失败
        if (state == null || state.code == 0) {
            AppServices.getInstance().statService().reportEvent("ServerImageHandlerFailed", "超时")
            info(TAG,"process() queryServerImageState timeout and abort")
            onError("Get image from server timeout", component)
            return
        }


        // 判断处理结果是否正常
        if (state.code == 1) {
            if (URLUtil.isNetworkUrl(state.url)) {
                // 下载图片到本地
                info(TAG,"process() result $state")
                DownloadManager.initialize(context)
                // state is the download tag, and both callbacks remove the task by that tag. This
                // call returns before the download ends, so the outcome comes only from the
                // callback below.
                DownloadManager.download(state, state.url, outputImageFile.getAbsolutePath(),
                    object: DownloadListener<DownloadResult<*>> {
                        override fun onSuccess(tag: Any, result: DownloadResult<*>) {
                            DownloadManager.removeTask(tag)

                            // 最好校验一下文件是否存在
                            // 检查任务状态
                            if (listener.isCanceled()) {
                                info(TAG,"process() download image success, but listener is canceled! ")
                                finishCancel()
                                return
                            }

                            // A reported success still fails the step if no file exists at the
                            // output path.
                            if (!outputImageFile.exists()) {
                                info(TAG,"process() download image not exist.")
                                onError("image not exist", component)
                                return
                            }

                            info(TAG,"process() download image success.")
                            AppServices.getInstance().statService().onEvent("ServerImageHandlerSuccess")
                            finishSuccess()
                        }

                        override fun onFailure(tag: Any, result: DownloadResult<*>) {
                            DownloadManager.removeTask(tag)
                            error(TAG,"process() download image failed.", result.error)

                            AppServices.getInstance().statService().reportEvent("ServerImageHandlerFailed", "下载图片失败")
                            val throwable = result.error
                            AppServices.getInstance().statService().reportEvent("ServerImageHandlerDownloadResult", if (throwable == null) "未知错误" else throwable.message)

                            onError("Failed to download image from server", component)
                        }
                    })
                return
            }

            AppServices.getInstance().statService().reportEvent("ServerImageHandlerFailed", "url不正确")
            info(TAG,"process() queryServerImageState Get empty image url from server.")
            onError("Get empty image url from server.", component)
            return
        }

        AppServices.getInstance().statService().reportEvent("ServerImageHandlerFailed", "错误码" + state.code)
        info(TAG, "process() queryServerImageState failed makeCode=" + state.code)
        // The message ends with the service text and then the code, e.g. code 3 gives "Get image
        // from server failed.<text>(3)".
        onError("Get image from server failed." + serverImageService!!.getMsgByCode(state.code) + "(" + state.code + ")", component)
    }


    /**
     * 拼接
     */
    private fun resolveResourcePath(path: String?): String? {

        // VideoEditOptions builds the absolute path from the handler's resource directory; the
        // result may be null.
        return VideoEditOptions.getResAbsolutePath(this.inputResourcePath,path)
    }

    private fun needServerImage(inputBean: InputBean): Boolean {
        info(TAG,"serverStyle=${inputBean.serverStyle}, serverPath=${inputBean.serverPath}")
        // TextUtils.isEmpty treats both null and "" as empty, so either value missing disables the
        // server step.
        return !TextUtils.isEmpty(inputBean.serverStyle)
            && !TextUtils.isEmpty(inputBean.serverPath)
    }


    /**
     * 停止作假
     */
    private fun finishCancel() {
        // A cancel reaches the caller as neither proceed() nor onFailure; it only stops further
        // progress and the animator.
        this.progressListener = null
        ThreadUtil.post {
            fakeProgress.cancel()
        }
    }

    // Sends 100, clears the listener, stops the animator, then passes control on with proceed().
    private fun finishSuccess() {
        // progressListener is still set here, so the final progress reaches the listener.
        onValueChanged(100)
        progressListener = null

        ThreadUtil.post {
            fakeProgress.cancel()
        }

        proceed()
    }

    // The optional pr is passed unchanged to the listener's onFailure.
    fun onError(
        errorMessage: String,
        component: InputImageComponent,
        pr: ProcessResult? = null
    ) {

        info(TAG,"materialId"+component.extraKey)
        info(TAG,"materialName"+component.extraValue)
        info(TAG,"onError() $errorMessage")
        // When a previous finish already cleared progressListener, this only logs.
        progressListener?.onFailure(component, VideoEditException(errorMessage,errorMessage),pr)

        progressListener = null
        ThreadUtil.post {
            fakeProgress.cancel()
        }
    }

    // IntAnimator calls this on each new value, and finishSuccess calls it directly with 100;
    // values are dropped once progressListener is cleared.
    override fun onValueChanged(value: Int) {
        info(TAG,"onUpdate $value")
        progressListener?.onProgress(value)
    }

    private fun startFakeProgress() {
        // Counts from 0 to 98 over 60000 ms, the same as the polling timeout, so the display stops
        // short of 100 until finishSuccess sends it.
        fakeProgress.setup(0,98,60_000L,this)
        fakeProgress.start()
    }

    companion object {
        private const val TAG = "InputServerImageHandler"
    }
}
