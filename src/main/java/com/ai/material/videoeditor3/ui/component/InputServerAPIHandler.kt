/*
 * Runs a component's input through server-side AI processing and then continues the task chain
 * with proceed(). execute picks one of three flows from the InputBean: a single legacy task, a
 * chain of aiTasks, or concurrent aiTasks chains for each multiPath entry. Each flow goes through
 * prepareInputData, uploadFiles, requestToken, pollQueryResult, then collectAndProcess, which
 * downloads output files and writes text into effect JSON before a success callback runs. The fake
 * progress animator and progressListener are shared by all flows, and requestCount tracks
 * outstanding processAiTask calls so that the multi-task flows finish only once.
 */
package com.ai.material.videoeditor3.ui.component

import analytics.Analytics
import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.webkit.URLUtil
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.dralavo.commonutil.thread.ThreadUtil
import com.dralavo.storage.downloader.DownloadListener
import com.dralavo.storage.downloader.DownloadResult
import com.dralavo.storage.downloader.DownloadManager
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.InputMultiBean
import com.yy.bi.videoeditor.serverapi.ServerAPIService
import com.yy.bi.videoeditor.utils.IntAnimator
import com.yy.bi.videoeditor.utils.TextWrapper
import json.JsonKeyReplacer
import logging.Logger
import apiresult.QueryResult
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The handler for server-side AI APIs.
 */
class InputServerAPIHandler<T : BaseInputComponent<*>>(
    val context: Context,
    val inputResourcePath: String
) : InputComponentTask<T>(), IntAnimator.ValueListener {

    /**
     * Set on the UI thread when a flow starts. onValueChanged forwards animator ticks to it.
     * cancelRequest, notifyError and finishWithFullProgress clear it, so later ticks are dropped
     * and the final 100 is reported at most once per assignment.
     */
    private var progressListener: ComponentTaskListener? = null

    /**
     * Created on first access. setup, start and cancel are always posted through
     * ThreadUtil.runOnUiThread.
     */
    private val fakeProgress: IntAnimator by lazy {
        IntAnimator()
    }

    /**
     * Resolved once, at construction. When it is null, execute skips all processing and calls
     * proceed().
     */
    private val serverApiService: ServerAPIService? = AppServices.getInstance().getServerAPIService()

    /**
     * Incremented on entry to each processAiTask call and decremented in that call's success
     * callback. When it returns to zero, the multi-task flow finishes. A non-zero value is also
     * what tells notifyError that a multi-task run is active.
     */
    private val requestCount: AtomicInteger = AtomicInteger(0)


    /**
     * 是否需要通过后端API处理：
     *  1）单任务或多任务配置有效
     *  2）或任意一个 multiPath 的所有AI任务配置有效
     */
    private fun shouldProcess(inputBean: InputBean): Boolean {
        // True if the top-level bean has a usable single or aiTasks config, or if at least one
        // multiPath entry has all of its tasks configured.
        return needsServerProcessing(inputBean) || anyMultiBeanValid(inputBean.multiPath)
    }

    /**
     * 检查是否需要后端处理
     */
    private fun needsServerProcessing(inputBean: InputBean): Boolean {
        // Covers only the top-level bean. multiPath entries are checked separately by
        // anyMultiBeanValid.
        return hasSingleServerConfig(inputBean) || hasMultiTaskServerConfig(inputBean)
    }

    /**
     * 任意一个multi配置可以进入处理流程
     */
    private fun anyMultiBeanValid(multiPath: MutableList<InputMultiBean>?): Boolean {
        // A null or empty list gives false. The first entry that passes areAllTasksValid ends the
        // scan with true.
        if (multiPath != null && multiPath.isNotEmpty()) {
            for (bean in multiPath) {
                if (areAllTasksValid(bean)) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * 检查单任务配置是否有效
     */
    private fun hasSingleServerConfig(inputBean: InputBean): Boolean {
        // Needs a non-empty serverAiType and non-empty input and output param lists. For example,
        // a valid type with an empty output param list gives false, and execute then falls through
        // to the aiTasks check.
        val serverInputCfg = inputBean?.serverInputCfg
        val serverOutputCfg = inputBean?.serverOutputCfg
        return !TextUtils.isEmpty(inputBean.serverAiType)
                && serverInputCfg?.params != null
                && serverOutputCfg?.params != null
                && serverInputCfg.params.size > 0
                && serverOutputCfg.params.size > 0
    }

    /**
     * 检查是否存在有效的多任务配置
     * 多任务判断条件
     * 1.存在AI任务
     * 2.每个任务的输入输出参数均不能为空
     */
    private fun hasMultiTaskServerConfig(inputBean: InputBean?): Boolean {
        // A null or empty aiTasks list gives false. Every task must have non-empty input and
        // output params, so a single incomplete task rejects the whole list.
        val aiTasks = inputBean?.aiTasks
        if (aiTasks.isNullOrEmpty()) return false
        return aiTasks.all { task ->
            task.serverInputCfg?.params != null &&
                    task.serverOutputCfg?.params != null &&
                    task.serverInputCfg.params.isNotEmpty() &&
                    task.serverOutputCfg.params.isNotEmpty()
        }
    }

    /**
     * 所有任务可以进入处理流程
     */
    private fun areAllTasksValid(multiBean: InputMultiBean): Boolean {
        // Applies the same rule as hasMultiTaskServerConfig to the tasks of one multiPath entry.
        val aiTasks = multiBean.aiTasks
        if (aiTasks.isNullOrEmpty()) return false
        return aiTasks.all { task ->
            task.serverInputCfg?.params != null &&
                    task.serverOutputCfg?.params != null &&
                    task.serverInputCfg.params.isNotEmpty() &&
                    task.serverOutputCfg.params.isNotEmpty()
        }
    }

    /**
     * 处理后端API逻辑
     */
    override fun execute(
        inputComponent: T,
        listener: ComponentTaskListener,
        modificationCollector: ModificationCollector
    ) {
        val inputBean = inputComponent.inputBean

        // 检查是否需要执行
        if (serverApiService == null || !shouldProcess(inputBean)) {
            // Reached when there is no service or nothing is configured. The chain continues
            // through proceed() without any progress or failure callback.
            Logger.i(TAG, "handleBySelf() no need to process.")
            proceed()
            return
        }

        // 根据不同配置处理逻辑
        if (needsServerProcessing(inputBean)) {
            // 处理单任务或多任务
            if (hasSingleServerConfig(inputBean)) {
                // When both a single config and aiTasks are valid, the single config takes
                // precedence and the aiTasks are not run.
                processSingleTask(inputComponent, inputBean, listener, modificationCollector)
            } else if (hasMultiTaskServerConfig(inputBean)) {
                processNewTasks(inputComponent, inputBean, listener, modificationCollector)
            }
        } else if (anyMultiBeanValid(inputBean.multiPath)) {
            // multiPath is used only when the top-level bean has neither a single nor an aiTasks
            // config.
            processMultiPath(inputComponent, inputBean.multiPath, listener, modificationCollector)
        }

    }

    /**
     * 旧版单任务处理流程
     */
    private fun processSingleTask(
        inputComponent: T,
        inputBean: InputBean,
        listener: ComponentTaskListener,
        modificationCollector: ModificationCollector
    ) {
        // The animator runs on the UI thread from 0 to 98 over 60 000 ms. The rest of this method
        // runs on the caller's thread and blocks it during upload, token request and polling.
        ThreadUtil.runOnUiThread {
            progressListener = listener
            fakeProgress.setup(0, 98, 60 * 1000L, this@InputServerAPIHandler)
            fakeProgress.start()
        }

        val serverInputCfg = inputBean.serverInputCfg.copy()
        // On failure, prepareInputData has already reported the error, so this only returns.
        if (!prepareInputData(serverInputCfg, inputComponent, listener)) {
            return
        }

        // The upload step runs only when at least one input param is a file type. Otherwise the
        // request goes out with text params only.
        if (serverInputCfg.params.any { it.isFileType() }) {
            if (!uploadFiles(serverInputCfg, inputComponent, listener)) {
                return
            }
        }

        // Checked after the blocking upload so that a cancel made during the upload stops the flow
        // before any server job is started.
        if (listener.isCanceled()) {
            cancelRequest()
            return
        }

        val serverOutputCfg = inputBean.serverOutputCfg.copy()
        val serverAiType = inputBean.serverAiType
        val token = requestToken(serverAiType, serverInputCfg, inputComponent, listener)
        // A null or empty token fails the flow. The message depends on whether the device
        // currently has a network connection, and the analytics event is sent only when it does.
        if (token.isNullOrEmpty()) {
            if (!NetworkUtils.isNetworkConnected(RuntimeInfo.appContext)) {
                notifyError("Network error, Make failed. token null.", inputComponent, listener)
            } else {
                Analytics.getInstance().onEvent("ServerApiFailed", "token_invalid")
                notifyError("Make failed. token invalid.", inputComponent, listener)
            }
            return
        }

        // Index 0 makes a poll failure read as "Photo 1". This method only moves on when the
        // results have been applied to serverOutputCfg.
        if (!pollQueryResult(0, token, serverOutputCfg, inputComponent, listener)) {
            return
        }

        if (listener.isCanceled()) {
            cancelRequest()
            return
        }

        // Jumps progress straight to 98, the animator's end value, before the result download
        // starts.
        onValueChanged(98)
        collectAndProcess(
            token,
            serverOutputCfg,
            inputComponent,
            listener,
            modificationCollector
        ) {
            // Runs after downloads and text replacement succeed. It reports 100 and calls
            // proceed().
            finishWithFullProgress()
        }
    }

    /**
     * 新多任务处理流程
     */
    private fun processNewTasks(
        inputComponent: T,
        inputBean: InputBean,
        listener: ComponentTaskListener,
        modificationCollector: ModificationCollector
    ) {
        // Reset before the chain starts, because notifyError and the completion check both read
        // this count.
        requestCount.set(0)
        ThreadUtil.runOnUiThread {
            progressListener = listener
            fakeProgress.setup(0, 98, 60 * 1000L, this@InputServerAPIHandler)
            fakeProgress.start()
        }

        // The GlobalScope coroutine is not a child of runBlocking, so runBlocking returns as soon
        // as the coroutine is launched. execute therefore returns while the task chain runs in the
        // background.
        runBlocking {
            GlobalScope.launch {
                // Starts at the first task and passes the whole list so that each success callback
                // can start the next task.
                processAiTask(
                    0,
                    inputComponent,
                    inputBean.aiTasks[0],
                    inputBean.aiTasks,
                    listener,
                    modificationCollector
                )
            }
        }
    }

    /**
     * 通用AI任务处理（支持递归调用）
     */
    private fun processAiTask(
        index: Int,
        component: T,
        task: InputMultiBean.AITask,
        aiTasks: MutableList<InputMultiBean.AITask>?,
        listener: ComponentTaskListener,
        collector: ModificationCollector
    ): Boolean {
        // Counts every invocation, including chained tasks and nested tasks started from the
        // success callback.
        requestCount.incrementAndGet()

        // 阶段1：准备输入数据
        val serverInputCfg = task.serverInputCfg.copy()
        // An empty input config returns false without calling notifyError, so no failure is
        // reported for it and the count stays raised.
        if (serverInputCfg?.params.isNullOrEmpty() ||
            !prepareInputData(serverInputCfg, component, listener)
        ) {
            return false
        }

        // 阶段2：上传文件（按需）
        if (serverInputCfg.hasFileParam()) {
            if (!uploadFiles(serverInputCfg, component, listener)) {
                return false
            }
        }

        if (listener.isCanceled()) {
            cancelRequest()
            return false
        }

        // 阶段3：请求处理
        val serverOutputCfg = task.serverOutputCfg.copy()
        // The AI type comes from the first input param, not from the task. The !! throws if that
        // param has no serverAiType.
        val token = requestToken(
            serverInputCfg.params[0]?.serverAiType!!,
            serverInputCfg,
            component,
            listener
        )

        // Uses the same message choice as processSingleTask: "token invalid" while connected, a
        // network error otherwise.
        if (token.isNullOrEmpty()) {
            val error = if (NetworkUtils.isNetworkConnected(RuntimeInfo.appContext)) {
                Analytics.getInstance().onEvent("ServerApiFailed", "token_invalid")
                "Make failed. token invalid."
            } else {
                "Network error, Make failed. token null."
            }
            notifyError(error, component, listener)
            return false
        }

        // 阶段4：轮询结果
        if (!pollQueryResult(index, token, serverOutputCfg, component, listener)) {
            return false
        }

        if (listener.isCanceled()) {
            cancelRequest()
            return false
        }

        // When the first input param has its own nested serverInputCfg, each output param's
        // localPath is saved in localPathCopy and replaced by the nested config's first localPath.
        // For example, output "a.png" with nested input "b.png" downloads the result to b.png,
        // which the nested task started below then reads. Without nesting, a previously saved
        // localPathCopy is restored.
        if (serverInputCfg.params[0].serverInputCfg != null) {
            for (param in serverOutputCfg.params) {
                param?.localPathCopy = param?.localPath
                param?.localPath = serverInputCfg.params[0].serverInputCfg.params[0].localPath
            }
        } else {
            for (param in serverOutputCfg.params) {
                if (!param?.localPathCopy.isNullOrEmpty()) {
                    param?.localPath = param?.localPathCopy
                }
            }
        }

        // 阶段5：处理结果
        collectAndProcess(
            token,
            serverOutputCfg,
            component,
            listener,
            collector
        ) {

            // The next task starts inside this callback, before the decrement below. Its increment
            // therefore happens first, and the count cannot reach zero while the chain still has
            // work.
            aiTasks?.apply {
                // 继续执行列表中的下一个任务
                val id = indexOf(task)
                // indexOf finds the first equal task. -1 or the last position ends the chain.
                if (id != -1 && id < size - 1) {
                    processAiTask(index, component, this[id + 1], this, listener, collector)
                }
            }

            // This task's own decrement, made only on the success path.
            requestCount.decrementAndGet()
            // Starts a derived task that uses the nested input config. A null aiTasks list stops
            // that task from chaining through the list again.
            if (serverInputCfg.params[0].serverInputCfg != null) {
                val aiTask = task.copy()
                aiTask.serverInputCfg = serverInputCfg.params[0].serverInputCfg
                processAiTask(index, component, aiTask, null, listener, collector)
            } else if (requestCount.get() == 0) {
                Analytics.getInstance().onEvent("ServerApiSuccess", "ServerMultiRequestSuccess")
                finishWithFullProgress()
            }
        }

        // true only means the result collection was started. Final success is signalled through
        // the callback, not this return value.
        return true
    }

    /**
     * 多路径处理：为每个首个任务尚未加载的 multiPath 并发执行AI任务
     * @param component 资源组件
     * @param bean multiPath 列表
     * @param listener 任务回调监听
     * @param modificationCollector 模板修改器
     */
    private fun processMultiPath(
        component: T,
        bean: MutableList<InputMultiBean>,
        listener: ComponentTaskListener,
        modificationCollector: ModificationCollector
    ) {
        // Records whether any entry was launched, so the flow can finish at once when none was.
        var applyServer = false
        requestCount.set(0)
        // 初始化虚拟进度器（0-98%，60秒时长）
        ThreadUtil.runOnUiThread {
            progressListener = listener
            fakeProgress.setup(0, 98, 60 * 1000L, this@InputServerAPIHandler)
            fakeProgress.start()
        }

        // Each qualifying entry runs on its own GlobalScope coroutine. runBlocking does not wait
        // for them, so entries are processed concurrently.
        runBlocking {
            for (multiItem in bean) {
                // Entries whose first input param is already marked as loaded are skipped.
                // resetTaskState clears that mark after a failure so they run again.
                if (areAllTasksValid(multiItem) && !isFirstTaskLoaded(multiItem)) {
                    applyServer = true
                    GlobalScope.launch {
                        // The position comes from indexOf, so two equal entries both get the first
                        // entry's index in their error text.
                        val index = bean.indexOf(multiItem)
                        processAiTask(index, component, multiItem.aiTasks[0], multiItem.aiTasks, listener, modificationCollector)
                    }
                }
            }
        }
        // Nothing needed processing, so 100 is reported and proceed() is called immediately.
        if (!applyServer){
            finishWithFullProgress()
        }
    }

    /**
     * 判断多任务的首个任务是否已加载过结果
     */
    private fun isFirstTaskLoaded(multiBean: InputMultiBean?): Boolean {
        // True only when aiTasks is non-empty and the first task's first input param has hadLoaded
        // == true.
        return multiBean?.aiTasks?.isNotEmpty() == true && isFirstParamLoaded(multiBean.aiTasks[0].serverInputCfg)
    }

    /**
     * 判断首个输入参数是否已加载
     */
    private fun isFirstParamLoaded(serverInputCfg: InputBean.ServerInputCfg?): Boolean {
        // hadLoaded is compared with true, so a null value counts as not loaded.
        return serverInputCfg?.params != null && serverInputCfg.params.isNotEmpty() && serverInputCfg.params[0].hadLoaded == true
    }

    /**
     * 输入包含文件参数
     */
    private fun InputBean.ServerInputCfg.hasFileParam(): Boolean {
        return params.any { it.isFileType() }
    }

    /**
     * 准备输入数据，处理文件路径和资源转换
     * 1.判断是文本模板还是文件模板
     */
    private fun prepareInputData(
        inputCfg: InputBean.ServerInputCfg,
        inputComponent: T,
        listener: ComponentTaskListener
    ): Boolean {

        // Text params take the component's current text only when the component is an
        // InputStringComponent; other text params keep their content. File params are resolved
        // against inputResourcePath. The first missing file reports an error and stops, and params
        // before it have already been rewritten.
        inputCfg.params.forEach {
            if (it.isTextType() && inputComponent is InputStringComponent) {
                it.content = inputComponent.currentText()
            } else if (it.isFileType()) {
                val tmpLocalPath = resolveResPath(it.localPath)
                // The !! throws if resolveResPath returns null.
                if (!File(tmpLocalPath!!).exists()) {
                    Logger.d(TAG, "prepareData() file not exist")
                    notifyError(
                        "$tmpLocalPath is not Exist, please check it.",
                        inputComponent,
                        listener
                    )
                    return false
                }
                // The absolute path is written back so that uploadFiles and the later download use
                // the resolved location.
                it.localPath = tmpLocalPath
            }
        }

        return true
    }

    /**
     * 网络请求处理结果，获取用于循环查询的token
     */
    private fun requestToken(
        serverAiType: String,
        inputCfg: InputBean.ServerInputCfg,
        inputComponent: T,
        listener: ComponentTaskListener
    ): String? {
        // A null service returns null without reporting. The caller then handles the null as a
        // failed token.
        val res = serverApiService?.requestApi(serverAiType, inputCfg) ?: return null
        // On failure the error is reported here. The caller then also reports its own token error
        // for the null result.
        if (!res.isSuccess()) {
            Logger.d(
                TAG,
                "request() code=" + res.code + ", msg=" + res.message
            )
            notifyError(
                "Request error. ${res.message}(${res.code}).",
                inputComponent,
                listener
            )
            Analytics.getInstance().onEvent("ServerApiFailed", "request_error_${res.code}")

            return null
        }

        val data = res.data
        if (data == null) {
            Logger.d(
                TAG, "request() res.data == null"
            )
            notifyError(
                "Network error. ${res.message}(${res.code}).",
                inputComponent,
                listener
            )
            Analytics.getInstance().onEvent("ServerApiFailed", "request_data_null_${res.code}")
            return null
        }

        // A successful response can still carry a null or empty token, which the callers treat as
        // failure.
        return data.token
    }

    /**
     * 上传所有文件类型的输入参数
     */
    private fun uploadFiles(
        serverInputCfg: InputBean.ServerInputCfg,
        inputComponent: T,
        listener: ComponentTaskListener
    ): Boolean {
        // Uploads run one after another and block the thread. Each file-type param with a path
        // gets its remoteUrl. The first failure reports an error and stops the loop, so later
        // files are never uploaded.
        for (mParam in serverInputCfg.params) {
            mParam.let {
                if (it.isFileType() && it.localPath != null) {
                    val localPath = it.localPath
                    val uploadRes =
                        serverApiService?.upload(File(localPath!!)) ?: return false
                    // URLUtil.isNetworkUrl accepts only http or https URLs, so any other returned
                    // value counts as an upload failure.
                    if (uploadRes.isSuccess() && uploadRes.data != null
                        && URLUtil.isNetworkUrl(uploadRes.data.url)
                    ) {
                        it.remoteUrl = uploadRes.data.url
                    } else {
                        Logger.d(
                            TAG,
                            "upload() code=" + uploadRes.code + ", msg=" + uploadRes.message
                        )
                        notifyError(
                            "Failed to upload file.(${uploadRes.code})",
                            inputComponent,
                            listener
                        )
                        Analytics.getInstance().onEvent("ServerApiFailed", "upload_error_${uploadRes.code}")
                        return false
                    }
                }
            }

        }

        return true
    }

    /**
     * 循环查询请求服务端
     */
    private fun pollQueryResult(
        index: Int,
        token: String,
        serverOutCfg: InputBean.ServerOutputCfg,
        inputComponent: T,
        listener: ComponentTaskListener,
    ): Boolean {
        // Each pass queries once. A valid, finished result with no wait is applied. A valid result
        // with a positive wait sleeps and queries again. Every other case is a failure, including
        // a valid but unfinished result with a wait of zero. A cancel is noticed only at the top
        // of a pass, between queries.
        while (true) {
            if (listener.isCanceled()) break
            Logger.i(TAG, "loop request.")
            val res = serverApiService?.query(token) ?: return false
            val waitingSeconds = res.waitSeconds()
            if (res.isValid()) {
                if (res.isFinished() && waitingSeconds <= 0) {
                    val resultParams = res.data.output.params
                    return applyMakeResults(
                        serverOutCfg,
                        inputComponent,
                        listener,
                        resultParams
                    )
                } else if (waitingSeconds > 0) {
                    // For example, waitSeconds of 3 blocks the calling thread for 3000 ms before
                    // the next query.
                    SystemClock.sleep(waitingSeconds * 1000L)
                    continue
                }
            }

            Logger.d(
                TAG,
                "Make failed. ${res.message}(${res.code})."
            )

            // Photos are numbered from 1 for display, so index 0 appears as "Photo 1".
            notifyError(
                "Photo ${index + 1} : ${res.message}",
                inputComponent,
                listener
            )
            Analytics.getInstance().onEvent("ServerApiFailed", "query_result_${res.code}")
            return false
        }

        // Reached only through the cancel break. The animator is stopped and false is returned
        // without a failure report.
        if (listener.isCanceled()) {
            cancelRequest()
        }
        return false
    }

    /**
     * 应用查询结果到输出配置
     */
    private fun applyMakeResults(
        outCfg: InputBean.ServerOutputCfg,
        inputComponent: T,
        listener: ComponentTaskListener,
        resultParams: MutableList<QueryResult.ResultParam>
    ): Boolean {
        // Text results fill content and file results fill remoteUrl, which collectAndProcess later
        // downloads. Output params with no matching result keep their values and do not cause a
        // failure.
        for (param in outCfg.params) {
            for (resultParam in resultParams) {
                // 单key无需匹配，默认取第一个结果；多输出时按名称匹配（忽略大小写）
                if (outCfg.params.size != 1 && !param.name.equals(resultParam.name, true)) {
                    continue
                }

                // One failed result for a matched param aborts the whole apply, even if other
                // params have already been filled.
                if (!resultParam.isSuccess()) {
                    Logger.d(
                        TAG, "Make failed. makeCode=${resultParam.makeCode}"
                    )
                    notifyError(
                        "Make Failed(${resultParam.makeCode})",
                        inputComponent,
                        listener
                    )
                    Analytics.getInstance().onEvent("ServerApiFailed", "make_code_${resultParam.makeCode}")
                    return false
                }

                if (param.isTextType()) {
                    param.content = resultParam.content
                } else if (param.isFileType()) {
                    param.remoteUrl = resultParam.content
                }
                break
            }
        }

        return true
    }

    /**
     * 取消轮询并清理资源
     */
    private fun cancelRequest() {
        // Clearing progressListener stops further animator ticks from reaching the listener. No failure
        // is reported on cancel.
        progressListener = null
        // The animator is always touched on the UI thread.
        ThreadUtil.runOnUiThread {
            fakeProgress.cancel()
        }
    }

    /**
     * 处理错误信息
     */
    private fun notifyError(
        msg: String,
        inputComponent: T,
        listener: ComponentTaskListener,
        retryCallback: ProcessResult? = null
    ) {
        Logger.i(TAG, "materialId" + inputComponent.extraKey)
        Logger.i(TAG, "materialName" + inputComponent.extraValue)
        Logger.i(TAG, "onError() $msg")
        // retryCallback is non-null only for download failures. It lets the listener rerun the
        // download without a new server request.
        listener.onFailure(inputComponent, VideoEditException(msg, msg), retryCallback)

        // Drops any further animator ticks, so progress never moves past the failure.
        progressListener = null

        ThreadUtil.runOnUiThread {
            fakeProgress.cancel()
        }

        // 多任务需处理
        if(requestCount.get() != 0){
            // Without a retry, the count is zeroed so no pending completion can later finish the
            // flow. With a retry, the count is kept so that the retried download's callback can
            // still decrement it.
            if (retryCallback == null) requestCount.set(0)
            // Clears the loaded marks so a later processMultiPath run treats every entry as not
            // yet processed.
            resetTaskState(inputComponent)
            Analytics.getInstance().onEvent("ServerApiFailed", "ServerMultiRequestFailed")
        }
    }

    /**
     * 重置任务状态：清空各任务首个输入参数的加载信息
     */
    private fun resetTaskState(inputComponent: T?) {
        // Null component or bean: nothing to reset.
        if (inputComponent == null ) return
        if (inputComponent.inputBean == null ) return
        inputComponent.inputBean!!.multiPath?.forEach { path ->
            if (path == null) return@forEach
            val aiTasks = path.aiTasks
            if (aiTasks != null) {
                aiTasks.forEach { task ->
                    task?.serverInputCfg?.params?.get(0)?.inputFilePath = ""
                    task?.serverInputCfg?.params?.get(0)?.inputFileSize = 0
                    task?.serverInputCfg?.params?.get(0)?.hadLoaded = false
                    task?.serverInputCfg?.params?.get(0)?.inputFileMD5 = ""
                }
            }
        }
    }

    /**
     * 进度设为100%并继续后续流程
     */
    private fun finishWithFullProgress() {
        // The listener is taken and cleared first, so a second finish or a late animator tick
        // cannot report progress again. If it was already cleared, no 100 is sent, but proceed()
        // still runs.
        val finalListener = progressListener
        progressListener = null
        Logger.i(TAG, "onUpdate 100")
        finalListener?.onProgress(100)
        ThreadUtil.runOnUiThread {
            fakeProgress.cancel()
        }

        // Continues the task chain. It is the only exit from this class on success.
        proceed()
    }

    private fun resolveResPath(path: String?): String? =
        VideoEditOptions.getResAbsolutePath(inputResourcePath, path)

    /**
     * Keeps the original lists and callbacks, so a retry downloads the same URLs to the same paths
     * without repeating the server request.
     */
    private class RetryCallback<T : BaseInputComponent<*>>(
        val inputServerAPIHandler: InputServerAPIHandler<T>,
        private val path: String,
        private val localPaths: MutableList<String?>,
        private val urls: MutableList<String>,
        private val textParams: MutableList<InputBean.ServerOutputCfg.Param>,
        private val inputComponent: T,
        private val listener: ComponentTaskListener,
        private val modificationCollector: ModificationCollector,
        private val applyResultSuccessCallback: () -> Unit
    ) : ProcessResult {

        override fun onRetry() {
            inputServerAPIHandler.downloadAndCache(
                path,
                localPaths,
                urls,
                textParams,
                inputComponent,
                listener,
                modificationCollector,
                applyResultSuccessCallback
            )
        }

    }

    /**
     * 提取output 参数中文件类型&&文本类型
     * 有文件参数时先下载文件，再调用applyTextParams()更新文本参数
     */
    private fun collectAndProcess(
        path: String,
        outputCfg: InputBean.ServerOutputCfg,
        inputComponent: T,
        listener: ComponentTaskListener,
        modificationCollector: ModificationCollector,
        applyResultSuccessCallback: () -> Unit
    ) {

        // File params yield a resolved target path and a URL at the same index. Text params are
        // kept as objects for applyTextParams.
        val localPaths = mutableListOf<String?>()
        val urls = mutableListOf<String>()
        val textParamList = mutableListOf<InputBean.ServerOutputCfg.Param>()

        outputCfg.params.forEach { parma ->
            if (parma.isFileType()) {
                localPaths.add(resolveResPath(parma.localPath))
                urls.add(parma.remoteUrl)
            } else if (parma.isTextType()) {
                textParamList.add(parma)
            }
        }

        // Files are downloaded first and text is applied after them from DownloadCallback. With no
        // file params, the text is applied directly.
        if (localPaths.size > 0) {
            downloadAndCache(
                path, localPaths, urls, textParamList, inputComponent, listener,
                modificationCollector, applyResultSuccessCallback
            )
        } else {
            applyTextParams(
                textParamList, inputComponent, listener, modificationCollector,
                applyResultSuccessCallback
            )
        }
    }

    /**
     * 下载远程文件到临时路径
     */
    private fun downloadAndCache(
        path: String,
        localPaths: MutableList<String?>,
        urls: MutableList<String>,
        textParams: MutableList<InputBean.ServerOutputCfg.Param>,
        inputComponent: T,
        listener: ComponentTaskListener,
        modificationCollector: ModificationCollector,
        applyResultSuccessCallback: () -> Unit
    ) {
        // Each file is downloaded to its target path plus TEMP_KEY, for example out.png to
        // out.png_wtptmp, so the existing file stays untouched until the move step.
        val tmpLocalPaths = mutableListOf<String>()
        localPaths.forEach { localPath ->
            val tmpLocalPath = "$localPath$TEMP_KEY"
            tmpLocalPaths.add(tmpLocalPath)
        }
        urls.forEach {
            Logger.i(TAG, "download url : " + it)
        }
        // The token, received here as path, is the first argument to DownloadManager.download.
        // urls and tmpLocalPaths are parallel lists matched by index.
        DownloadManager.download(path, urls, tmpLocalPaths,
            DownloadCallback(
                listener, this, tmpLocalPaths, modificationCollector, textParams, inputComponent,
                applyResultSuccessCallback, urls, path, localPaths
            )
        )
    }

    /**
     * Carries everything needed either to finish after a successful download or to build a
     * RetryCallback after a failed one.
     */
    private class DownloadCallback<T : BaseInputComponent<*>>(
        private val listener: ComponentTaskListener,
        private val handler: InputServerAPIHandler<T>,
        private val tmpPaths: MutableList<String>,
        private val collector: ModificationCollector,
        private val textParams: MutableList<InputBean.ServerOutputCfg.Param>,
        private val component: T,
        private val callback: () -> Unit,
        private val urls: MutableList<String>,
        private val path: String,
        private val localPaths: MutableList<String?>
    ) : DownloadListener<DownloadResult<*>> {

        /**
         * Cancelling during the download stops the flow here, before any file is moved or text is
         * written.
         */
        override fun onSuccess(tag: Any, result: DownloadResult<*>) {
            if (listener.isCanceled()) {
                handler.cancelRequest()
                Logger.i(TAG, "downloadAndCacheFile() success, but listener is canceled! ")
                return
            }

            Logger.i(TAG, "downloadAndCacheFile() success.")

            // The file move and the text rewrite are handed to ThreadUtil.execute rather than run
            // inside the download callback.
            ThreadUtil.execute {
                moveTempFilesAndApply(
                    tmpPaths, collector, handler, textParams,
                    component, listener, callback
                )
            }
        }

        override fun onFailure(tag: Any, result: DownloadResult<*>) {
            if (listener.isCanceled()) {
                handler.cancelRequest()
                Logger.i(TAG, "downloadAndCacheFile() failed and listener is canceled! ")
                return
            }

            urls.forEach {
                Logger.i(TAG, "download url : " + it)
            }

            // The failed task is removed from DownloadManager before the failure is reported with
            // a retry.
            DownloadManager.removeTask(tag)

            Logger.e(
                TAG,
                "downloadAndCacheFile() failed. ${result.throwable.message}", result.throwable
            )

            Analytics.getInstance().onEvent("ServerApiFailed", "network_${result.throwable.javaClass.name}")

            // The only notifyError call that passes a retry callback, which also keeps
            // requestCount from being zeroed.
            handler.notifyError(
                "Network error, download failed.",
                component,
                listener,
                RetryCallback(
                    handler, path, localPaths, urls, textParams, component, listener, collector, callback
                )
            )
        }

        private fun moveTempFilesAndApply(
            tmpLocalPath: MutableList<String>,
            modificationCollector: ModificationCollector,
            handler: InputServerAPIHandler<T>,
            textList: MutableList<InputBean.ServerOutputCfg.Param>,
            inputComponent: T,
            listener: ComponentTaskListener,
            applyResultSuccessCallback: () -> Unit
        ) {
            // Move remote to local.
            tmpLocalPath.forEach { tmpPath ->
                val tempFile = File(tmpPath)
                // The real path is the text before the first TEMP_KEY, so out.png_wtptmp gives
                // out.png. A path that already contained TEMP_KEY earlier would be cut at that
                // earlier point.
                val realPath = tmpPath.substring(0, tmpPath.indexOf(TEMP_KEY))
                val realFile = File(realPath)
                // A missing temp file skips the rename, but the real file is still registered as
                // modified below.
                if (tempFile.exists()) {
                    if (realFile.exists()) {
                        realFile.delete()
                    }

                    // An existing file is deleted first, so the downloaded file replaces it.
                    tempFile.renameTo(realFile)
                }
                // Registers the file with the same path as both arguments.
                modificationCollector.addModificationByFile(realFile, realFile)
            }

            // Replace words.
            handler.applyTextParams(
                textList,
                inputComponent,
                listener,
                modificationCollector,
                applyResultSuccessCallback
            )
        }

    }

    /**
     * 将文本参数写入对应的特效配置文件
     */
    private fun applyTextParams(
        outputParamList: MutableList<InputBean.ServerOutputCfg.Param>,
        inputComponent: T,
        listener: ComponentTaskListener,
        modificationCollector: ModificationCollector,
        applyResultSuccessCallback: () -> Unit
    ) {
        // Checked before any effect file is written, so a cancel leaves the JSON files unchanged.
        if (listener.isCanceled()) {
            cancelRequest()
            Logger.i(TAG, "updateText() failed and listener is canceled! ")
            return
        }

        // 每一项都要替换
        if (outputParamList.isEmpty()) {
            applyResultSuccessCallback.invoke()
            return
        }

        // Params are handled in order. The first invalid one reports an error and stops, and files
        // rewritten for earlier params stay changed.
        for (p in outputParamList) {
            if (p.content == null) {
                Logger.d(TAG, "param.content == null")
                notifyError("content is null", inputComponent, listener)
                return
            } else if (p.effectPath == null || p.keys == null || p.keys.size <= 0) {
                Logger.d(TAG, "effectPath=" + p.effectPath)
                Logger.d(TAG, "keysSize=" + (p.keys?.size ?: 0))
                notifyError("Params error.", inputComponent, listener)
                return
            }

            // effectPath is relative to inputResourcePath, the same base used for the input files.
            val absPath = resolveResPath(p.effectPath)
            // Read effect file (json format).
            val content = try {
                File(absPath!!).readText()
            } catch (e: Exception) {
                Logger.d(
                    TAG,
                    "${p.effectPath} can not convert to json"
                )
                notifyError(
                    context.getString(R.string.video_editor_read_file_error),
                    inputComponent,
                    listener
                )
                return
            }
            var replaceWord = p.content
            // Wrapping applies only when multiline is 1 and the text is longer than
            // autoWrapLength. For example, a limit of 10 with a 15-character text goes through
            // TextWrapper.wrap, while a 10-character text is left unchanged.
            if (p.multiline == 1 && p.content.length > p.autoWrapLength) {
                replaceWord =
                    TextWrapper.wrap(p.content, p.autoWrapLength)
            }

            try {
                var gson = Gson()
                var parser = JsonParser()
                // The key list is turned into a JSON array by a Gson round trip so that
                // JsonKeyReplacer can take it alongside the parsed effect JSON.
                val keys = parser.parse(gson.toJson(p.keys, MutableList::class.java)).asJsonArray
                val element = JsonKeyReplacer.replace(
                    replaceWord, parser.parse(content), keys
                )
                // The whole file is rewritten with the replaced JSON tree and then registered as
                // modified.
                File(absPath!!).writeText(gson.toJson(element))
                modificationCollector.addModificationByPath(absPath, absPath)
            } catch (e: Exception) {
                AppServices.getInstance().getExceptionReporter().report(e)
                notifyError(
                    context.getString(R.string.video_editor_replace_word_fail),
                    inputComponent,
                    listener
                )
                return
            }
        }

        // Reached only when every text param has been written.
        applyResultSuccessCallback.invoke()
    }

    /**
     * Called by the animator on each tick and directly with 98 once polling ends. Each value is
     * forwarded only while a listener is set.
     */
    override fun onValueChanged(newValue: Int) {
        Logger.i(TAG, "onUpdate $newValue")
        progressListener?.onProgress(newValue)
    }

    companion object {
        private const val TAG = "InputServerAPIHandler"
        /**
         * Suffix of temporary download files.
         */
        private const val TEMP_KEY = "_wtptmp"
    }
}
