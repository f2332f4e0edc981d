/*
 * Callback contract for an export job, covering progress, preparation, success with the output
 * file, errors and cancellation.
 */
package export

import java.io.File

interface ExportCallback {
    /**
     * 导出进度
     */
    fun onProgress(progress: Int)

    /**
     * 导出结束
     */
    fun onSuccess(destFile: File)

    /**
     * 导出错误
     */
    fun onError(code: Int, msg: String)

    /**
     * 导出前置准备事件
     */
    fun onPreExport()

    /**
     * 取消导出
     */
    fun onCancelExport()
}
