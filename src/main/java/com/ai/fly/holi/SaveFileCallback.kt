/*
 * Receives the result of one file download: a failure is logged with its error, and on success the
 * file is passed with the context to MediaScanHelper.insertMediaAndScan.
 */
package com.ai.fly.holi

import android.content.Context
import com.ai.fly.utils.MediaScanHelper
import com.dralavo.log.Logger2
import com.dralavo.storage.downloader.DownloadListener
import com.dralavo.storage.downloader.DownloadResult
import java.io.File

class SaveFileCallback(private val file: File, private val context: Context) : DownloadListener<DownloadResult<*>> {
    override fun onFailure(op: Any?, response: DownloadResult<*>?) {
        Logger2.e("HoliJsApiModule", response?.error, "saveFile.fail:${file.absolutePath}")
    }

    override fun onSuccess(op: Any?, response: DownloadResult<*>?) {
        Logger2.d("HoliJsApiModule", "saveFile.success:${file.absolutePath}")
        MediaScanHelper.insertMediaAndScan(context, file)
    }
}
