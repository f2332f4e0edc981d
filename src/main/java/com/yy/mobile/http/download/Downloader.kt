/*
 * Downloads one URL to a local file, resuming from a temporary file, and reports progress and the
 * outcome through an RxJava emitter. download() builds a ranged request from the temp file's
 * length, runs the OkHttp call synchronously, checks the response, streams the body into the temp
 * file and renames it to the final path on success. Failures go to processException, which turns
 * them into a cancel result, a recursive retry of download(), or onError. Cancellation comes from
 * disposal of the emitter or from cancelInside(), and both abort the stored Call; the temp file
 * survives failures so later attempts resume from it.
 */
package com.yy.mobile.http.download

import app.log2.debug
import app.log2.debugDefault
import app.log2.debugf
import app.log2.info
import app.log2.infof
import com.yy.mobile.http.MetricsUtils
import com.yy.mobile.http.OkhttpClientMgr
import com.yy.mobile.util.FileUtil
import com.yy.mobile.util.MD5Utils
import io.reactivex.ObservableEmitter
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response
import okio.Okio
import okio.Sink
import okio.Source

/**
 * Constructing an instance already creates the target directory and hooks cancellation onto the
 * emitter, before download() is ever called.
 */
internal class Downloader(
    val url: String, savePath: String, private val mEmitter: ObservableEmitter<FileInfo>,
    var priority: Int
) : Comparable<Downloader> {

    /**
     * Set by cancelInside(); checked alongside emitter disposal in isCanceled,
     * checkDownloadCanceled and processException, so an internal cancel ends the download without
     * a retry.
     */
    var cancelInside = false

    private val mTmpSaveFile: File
    val saveFile: File
    private var mIsCompleted = false
    /**
     * Counts retries after the first attempt: with a maximum of 3, download can run up to four
     * times, and the counter also lengthens timeouts in getTimeout.
     */
    private val mMaxRetryCount = 3
    private var mCurrentRetryCount = 0
    /**
     * Increasing number from the shared counter, so the first instance gets 1; used in logs and to
     * break priority ties in compareTo.
     */
    private val mCurDownloadSerialNo = DOWNLOADER_SERIAL_INCREMENT.incrementAndGet()
    /**
     * Call of the current attempt, kept so the cancel paths can abort it; each retry replaces it.
     */
    private var mCall: Call? = null

    init {
        saveFile = File(savePath)
        val fileDir = saveFile.parentFile
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        // Partial data goes to a sibling file with "_tmp" appended, e.g. a.zip becomes a.zip_tmp,
        // so the final file appears only after a complete, size-checked download and the rename
        // stays within one directory.
        mTmpSaveFile = File(fileDir, saveFile.name + "_tmp")
        // Runs when the subscriber disposes; the call is cancelled only while mIsCompleted is
        // false, and that flag is set only after a successful rename.
        mEmitter.setCancellable {
            if (!mIsCompleted) {
                //这时候说明下载未完成,应该cancel HttpCall
                mCall?.cancel()
            }
            info(
                TAG,
                "Emitter Canceled? ${mEmitter.isDisposed()} Completed? ${mIsCompleted}"
            )
        }
        infof(
            TAG,
            "Add Downloader SerialNo %s url %s , File: %s ",
            mCurDownloadSerialNo,
            url,
            saveFile.name
        )
    }


    private fun buildRequest(file: File, url: String?): Request {
        val builder = Request.Builder().url(url)
        //支持断点续传,已经下载过一些文件了
        if (file.exists() && file.length() > 0) {
            builder.header("Range", String.format("bytes=%s-", file.length()))
            infof(TAG, "URL: %s Save File Exist: Range: %s", url, file.length())
            builder.cacheControl(CacheControl.FORCE_NETWORK)
        }
        return builder.build()
    }

    /**
     * Cancelling the call makes the blocking execute or body read throw, and processException then
     * reports cancelInsideException instead of retrying.
     */
    fun cancelInside() {
        cancelInside = true
        mCall?.cancel()
        info(TAG, "Downloader Canceled Inside SerialNo $mCurDownloadSerialNo")
    }


    /**
     * 检测Canceled, 并且throw Exception
     */
    @Throws(DownloadException::class)
    private fun checkDownloadCanceled() {
        // Disposal is checked first, so when both hold, the plain cancel exception wins.
        if (mEmitter.isDisposed()) {
            info(TAG, "Download url:${url} Canceled, Skip throw Exception")
            throw DownloadException.cancelException()
        }
        if (cancelInside) {
            info(TAG, "Download url:${url} Canceled Inside, Skip throw Exception")
            throw DownloadException.cancelInsideException()
        }
    }

    /**
     * 检查本地已下载过的文件是否有效
     */
    private fun checkDownloadedFileValid(response: Response): Boolean {
        // Only the final file is compared, not the temp file; a missing content-md5 header reads
        // as empty and counts as not valid, so the body gets downloaded.
        if (!saveFile.exists()) {
            return false
        }
        val md5ServerResponse = response.header("content-md5", "")
        //服务端未返回MD5, 不能判断文件是否有效
        if (md5ServerResponse == "") {
            return false
        }
        val md5File = MD5Utils.getFileMD5Base64String(saveFile)
        return md5ServerResponse == md5File
    }

    /**
     * 检查Length 是否一致
     */
    @Throws(DownloadException::class)
    private fun checkFileSizeValid(response: Response, fileSize: Long) {
        // Expected total is the bytes already in the temp file plus the bytes in this body: 4096
        // on disk and a 6144-byte body must match a Content-Range total of 10240. Only 206
        // responses are checked.
        val finalLength = mTmpSaveFile.length() + (response.body()?.contentLength() ?: 0)
        if (response.code() == HTTP_CODE_PARTIAL && fileSize != finalLength) {
            debugDefault(
                TAG,
                "checkFileSizeValid URL: mUrl Response Size Error! url:${url} fileSize: ${fileSize}"
            )
            //校验Response length  -> size 不一致！！！,需要删除本地文件,下次从头下载.
            mTmpSaveFile.delete()
            response.body()?.close()
            throw DownloadException.responseSizeInvalid(
                "checkFileSizeValid File Size Invalid! url:${url} File:${mTmpSaveFile.name}"
            )
        }
    }

    private fun processException(e: Throwable, startTime: Long) {
        debugDefault(TAG, "Download Error? SerialNo:${mCurDownloadSerialNo} $e")
        // The raw error is mapped first; the branches below then pick cancel, retry or final
        // failure, in that order.
        var downloadException = DownloadException.transformException(e)
        if (mEmitter.isDisposed()) {
            info(TAG, "Download url:${url} Canceled, Skip throw Exception")
            downloadException = DownloadException.cancelException()
        } else if (cancelInside) {
            downloadException = DownloadException.cancelInsideException()
            info(TAG, "Download url:${url} Canceled Inside, Skip throw Exception")
        } else if (downloadException.needRetry() && mCurrentRetryCount < mMaxRetryCount) {
            info(
                TAG, "Download Error url:${url}, " +
                        "Error: ${e.message}, mCurrentRetryCount$mCurrentRetryCount"
            )
            mCurrentRetryCount++
            download()
            return
        } else {
            //到达最大重试次数,或者不需要重试,抛出异常
            debugDefault(
                TAG, "Download failed url:${url}" +
                        ", , Error:${e.message}"
            )
            // onError is skipped if a cancel arrived in the meantime, so a disposed emitter gets
            // no further events.
            if (!isCanceled()) {
                mEmitter.onError(downloadException)
            }
        }
        // Reached for cancels and final failures, with the mapped exception's code.
        reportResultCode(
            MetricsUtils.getUrlPrefix(url), downloadException.code,
            System.currentTimeMillis() - startTime
        )
    }

    /**
     * call.execute() blocks the calling thread, so each attempt, retries included, holds that
     * thread until the transfer ends.
     */
    fun download() {
        if (isCanceled()) {
            return
        }
        val startTime = System.currentTimeMillis()
        var fileSize = 0L
        var response: Response? = null
        // Each attempt, including each retry, first emits a zero-progress FileInfo without a file.
        mEmitter.onNext(FileInfo(null, 0, false, url))
        val httpClient = OkhttpClientMgr.getIns().getOkHttpClient(5)
        // Per-attempt client derived from the shared one, with timeouts from getTimeout: 15 s on
        // the first attempt, then 20, 25 and 30 s on the retries.
        val newHttpClient = httpClient.newBuilder().run {
            connectTimeout(getTimeout(), TimeUnit.SECONDS)
            readTimeout(getTimeout(), TimeUnit.SECONDS)
            build()
        }
        val call = newHttpClient.newCall(buildRequest(mTmpSaveFile, url))
        // Stored before execute so a concurrent cancel can reach this attempt.
        mCall = call
        try {
            response = call.execute()
            debug(
                TAG, "Download response Code:${response.code()}, url:${url}" +
                        ", response spent time millisecond:${System.currentTimeMillis() - startTime}"
            )
            // A cancel that arrived while waiting for headers ends the attempt here, before any
            // file is touched.
            checkDownloadCanceled()
            if (!response.isSuccessful) {
                debugDefault(TAG, "response.code = ${response.code()}")
                // 416 means the Range start lies beyond the server's file; deleting the temp file
                // makes the next attempt request from byte zero.
                if (response.code() == HTTP_CODE_RANGE_INVALID) {
                    //Range 越界, 服务端文件有变化,删除本地文件,重新下载
                    mTmpSaveFile.delete()
                }
                throw DownloadException.httpCodeException(response.code())
            }
            // If the final file already matches the server MD5, the body is not read and the
            // result is emitted directly.
            if (checkDownloadedFileValid(response)) {
                info(TAG, "Downloaded File existed, dont need re download")
                mEmitter.onNext(FileInfo(saveFile, 100, true, url))
                mEmitter.onComplete()
            } else {
                fileSize = getTotalSize(response)
                checkFileSizeValid(response, fileSize)
                copyStream(mEmitter, response, fileSize)
                notifyDownloadResult(mEmitter, fileSize, url)
            }
            val downCost = System.currentTimeMillis() - startTime
            // Code 0 marks success in the result log.
            reportResultCode(MetricsUtils.getUrlPrefix(url), 0, downCost)
            info(
                TAG, "Download Success url:$url, " +
                        "fileSize:${fileSize}, Total time:${downCost}, speed:${fileSize / downCost} kb/s"
            )
        } catch (e: Throwable) {
            processException(e, startTime)
        } finally {
            // Closes the body on every path, even though copyStream may already have closed the
            // response.
            FileUtil.safeClose(response?.body())
        }
    }

    fun isCanceled(): Boolean {
        return mEmitter.isDisposed() || cancelInside
    }

    /**
     * 复制 Response 的Stream 数据至本地
     * @param fileSize 从Response中解析到的文件大小
     */
    @Throws(IOException::class)
    private fun copyStream(
        emitter: ObservableEmitter<FileInfo>, response: Response,
        fileSize: Long
    ) {
        var sink: Sink? = null
        var source: Source? = null
        try {
            // A 206 appends to the temp file. A 200 means no Range was honoured, so the temp file
            // is truncated and written from the start.
            sink = if (response.code() == HTTP_CODE_PARTIAL) {
                Okio.buffer(Okio.appendingSink(mTmpSaveFile))
            } else {
                Okio.buffer(Okio.sink(mTmpSaveFile))
            }
            // Measured after the sink is opened: a truncating sink leaves 0 and an appending sink
            // leaves the resumed length, which the progress source gets as its starting offset.
            val downloadBefore = mTmpSaveFile.length()
            val bufferedSource = response.body()!!.source()
            source = ProgressSource(
                emitter, downloadBefore, fileSize,
                bufferedSource
            )
            // Copies until the body source is exhausted; flushing and closing put buffered bytes
            // on disk before notifyDownloadResult measures the temp file.
            sink.writeAll(source)
            sink.flush()
            sink.close()
            source.close()
            response.close()
        } catch (e: Throwable) {
            sink?.close()
            source?.close()
            response.close()
            throw e
        }
    }

    /**
     * Grows by 5 s per retry: 15 s with no retries, 30 s after three.
     */
    private fun getTimeout(): Long {
        //15s 起步
        return 15 + mCurrentRetryCount * 5.toLong()
    }

    /**
     * @return 从Response Header中获取文件总大小,如果不存在返回-1
     */
    private fun getTotalSize(response: Response): Long {
        // Returns -1 when the size is unknown: no usable Content-Range total on a 206, OkHttp
        // reporting length -1 on a 200, or any other success code.
        return when {
            response.code() == HTTP_CODE_PARTIAL -> parseContentRange(response)
            response.code() == HTTP_CODE_OK -> response.body()!!.contentLength()
            else -> {
                -1L
            }
        }
    }

    /**
     * 通知File 下载结果
     * @param expectedFileSize 从Content-Length 中解析的文件总大小
     */
    private fun notifyDownloadResult(
        emitter: ObservableEmitter<FileInfo>,
        expectedFileSize: Long, url: String
    ) {
        if (emitter.isDisposed()) {
            //下载还是完成之后, 判断是否已取消, 不应该再向emitter发事件
            info(TAG, "Had been Cancel! Skip notify Result!")
            return
        }
        val tmpSaveFileSize = mTmpSaveFile.length()
        // A total of -1 accepts any length; otherwise the temp length must equal the total
        // exactly. An existing final file is deleted first because File.renameTo may fail onto an
        // existing target.
        if (expectedFileSize == -1L || tmpSaveFileSize == expectedFileSize) {
            if (saveFile.exists()) {
                saveFile.delete()
            }
            if (mTmpSaveFile.renameTo(saveFile)) {
                emitter.onNext(FileInfo(saveFile, 100, true, url))
                mIsCompleted = true
                emitter.onComplete()
            } else {
                emitter.onError(IOException("Rename Failed!:" + saveFile.name))
            }
        } else {
            emitter.onError(IOException("Something Error?? File Not Completed?"))
        }
    }

    /**
     * Takes the text after "/", e.g. "bytes 4096-10239/10240" gives 10240. A missing header gives
     * -1, and a total that is not a number, such as "*", or exceeds Int range throws inside the
     * try and also gives -1.
     */
    private fun parseContentRange(response: Response): Long {
        val contentRange = response.header("Content-Range")
        var total: String? = ""
        try {
            total = contentRange?.substring(contentRange.indexOf("/") + 1)
            if (total != null) return Integer.parseInt(total).toLong()
        } catch (ignored: Exception) {
        }
        return -1
    }

    /**
     * Only logs the URL prefix, result code and elapsed milliseconds.
     */
    private fun reportResultCode(url: String, code: Int, cost: Long) {
        debugf(TAG, "Http: %s Code: %s Spend: %s", url, code, cost)
    }

    companion object {
        /**
         * 206 is partial content for a resumed download, 200 a full body, 416 a range not
         * satisfiable.
         */
        private const val HTTP_CODE_PARTIAL = 206
        private const val HTTP_CODE_OK = 200
        private const val HTTP_CODE_RANGE_INVALID = 416

        private const val TAG = "Downloader"
        private val DOWNLOADER_SERIAL_INCREMENT = AtomicInteger()
    }

    override fun toString(): String {
        return "Downloader: SerialNo:$mCurDownloadSerialNo Priority:$priority Url:$url SavePath:$saveFile"
    }

    /**
     * A lower priority value compares smaller. On equal priority the higher serial compares
     * smaller: serials 5 and 7 give 7 - 5 = 2, so the older downloader compares greater.
     */
    override fun compareTo(other: Downloader): Int {
        return if (priority == other.priority) other.mCurDownloadSerialNo -
                mCurDownloadSerialNo else priority - other.priority
    }


}
