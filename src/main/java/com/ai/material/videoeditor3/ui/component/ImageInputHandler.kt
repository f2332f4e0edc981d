/*
 * Turns the images a user picked for a multi-image input into the resource files a video template
 * expects, one per entry of the input's multiPath list. execute pairs each entry with the URI at
 * the same index and skips the entry when its source is unchanged. Otherwise it scales the image
 * into the entry's path and may also derive face landmarks, a segment mask, a comic image and a
 * cartoon image from it. When an earlier entry in the same run has the same URI and target size,
 * its outputs are copied instead of regenerated. Every written file is reported to the
 * ModificationCollector, and handledFileKeys remembers source-to-output pairs so later runs can
 * detect stale outputs.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.dralavo.commonutil.thread.ThreadUtil
import com.dralavo.commonutil.util.UrlStringUtils
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.interfaces.ImageServiceApi
import com.yy.bi.videoeditor.pojo.InputMultiBean
import com.yy.bi.videoeditor.utils.BitmapUtils
import com.yy.bi.videoeditor.utils.DavinciLog
import com.yy.bi.videoeditor.utils.VeImageAutoScaleUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap
import java.util.Locale
import logging.Logger
import tv.athena.util.RuntimeInfo

/**
 * Component: input image
 *
 */
class ImageInputHandler(
    private val context: Context,
    private val inputResourcePath: String
) : InputComponentTask<InputMultiImageComponent>() {

    /**
     * Maps "uri_--_sourceSize" to "absoluteOutputPath_--_outputLength". recordHandledFile writes
     * it after each successful entry and isFileStale reads it, so it only covers files produced by
     * this handler instance.
     */
    private val handledFileKeys = HashMap<String, String>()

    companion object {
        // Shows a toast of the form "message(code)", for example "busy(3)"; saveCartoonFile posts
        // this call to the main thread.
        internal fun showCartoonMessage(result: ImageServiceApi.CartoonResult) {
            AppServices.getInstance().toast.text("${result.message}(${result.code})")
        }
    }

    /**
     * A pair is stored only when both the source size and the output length are positive, so an
     * unreadable URI or an empty output leaves no record and the entry counts as stale next time.
     */
    private fun recordHandledFile(inputUri: Uri, outputFile: File?) {
        val inputUriSize = getUriSize(inputUri)
        if (inputUriSize > 0
            && outputFile != null
            && outputFile.exists()
            && outputFile.length() > 0
        ) {
            val inputKey = inputUri.toString() + "_--_" + inputUriSize
            val inputValue = outputFile.absolutePath + "_--_" + outputFile.length()
            handledFileKeys[inputKey] = inputValue
        }
    }

    /**
     * 更新当前的文件加载状态, 得到的即为最新状态. [inputUri]
     *
     * @return [true]已加载, [false]未加载.
     */
    private fun updateLoadedState(inputUri: Uri?, item: InputMultiBean?): Boolean {
        if (null == inputUri) {
            return false
        }

        if (null == item) {
            return false
        }

        // 当前选中图片大小
        val size = getUriSize(inputUri)

        // Only the first AI task and its first server input param are used. With a zero size or no
        // params the method reports "not loaded" and changes nothing.
        if (size > 0
            && !item.aiTasks.isNullOrEmpty()
            && item.aiTasks[0]?.serverInputCfg?.params?.isNotEmpty() == true
        ) {
            val params = item.aiTasks[0].serverInputCfg.params
            // The entry counts as loaded when the stored path and size both equal the current
            // ones, for example stored "uri_A"/2048 against current "uri_A"/2048.
            val hadLoaded: Boolean = inputUri.toString() == params?.get(0)?.inputFilePath
                    && size == params?.get(0)?.inputFileSize

            // The current path and size are written back even when they differ, so a second call
            // with the same unchanged URI returns true and execute skips the entry.
            params?.get(0)?.inputFileSize = size
            params?.get(0)?.inputFilePath = inputUri.toString()
            params?.get(0)?.hadLoaded = hadLoaded

            return hadLoaded
        }
        return false
    }

    /**
     * 判断目标文件是否过期: 还没转换过或者指向的文件不对了
     */
    private fun isFileStale(inputUri: Uri, destFile: File?): Boolean {
        // A non-positive source size, a missing or empty destination, or no record for this source
        // all count as stale.
        val inputUriSize = getUriSize(inputUri)
        if (inputUriSize > 0
            && destFile != null
            && destFile.exists()
            && destFile.length() > 0
        ) {
            val destKey = inputUri.toString() + "_--_" + inputUriSize
            // abs path and size of destFile
            val srcValue = handledFileKeys[destKey] ?: return true
            val destValue = destFile.absolutePath + "_--_" + destFile.length()
            // The output is stale when the destination's path or length differs from what was
            // recorded, for example when the file was rewritten after recording.
            return !destValue.equals(srcValue)
        }
        return true
    }

    /**
     * Copy src file to target location
     *
     * @param srcFile  src file
     * @param destFile target file
     * @return Copy success or failed
     */
    private fun copyFile(srcFile: File?, destFile: File?): Boolean {
        // Null arguments and IOException both give false, and callers then fall back to
        // regenerating the file.
        if (srcFile == null) {
            return false
        }
        if (destFile == null) {
            return false
        }
        return try {
            DavinciLog.copyFile(srcFile, destFile)
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 拷贝文件到指定路径
     *
     * @param srcPath  src file path
     * @param destPath the target path
     */
    private fun copyFileByPath(srcPath: String?, destPath: String?): Boolean {
        // Follows the same contract as copyFile but takes paths; execute treats false as a reason
        // to rescale or regenerate.
        if (null == srcPath) {
            return false
        }
        if (null == destPath) {
            return false
        }
        return try {
            DavinciLog.copyFileByPath(srcPath, destPath)
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 得到当前图片大小
     */
    private fun getUriSize(uri: Uri): Long {
        // For file URIs the size is read from disk first; a non-positive result falls through to
        // the ContentResolver query.
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            val size = DavinciLog.getFileSize(uri.path)
            if (size > 0) {
                return size
            }
        }

        val contentResolver = RuntimeInfo.appContext.contentResolver
        try {
            // Returns the SIZE column of the first row. No row, a null cursor or any exception
            // ends in 0, which every caller treats as an unknown size.
            val c = contentResolver.query(uri, arrayOf(MediaStore.Images.ImageColumns.SIZE), null, null, null)
            c?.use {
                if (c.moveToFirst()) {
                    return c.getLong(c.getColumnIndex(MediaStore.Images.ImageColumns.SIZE))
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return 0L
    }

    /**
     * Resolves a template-relative path against inputResourcePath; execute asserts that the result
     * for item.path is non-null.
     */
    private fun getResAbsolutePath(relativePath: String?): String? {
        return VideoEditOptions.getResAbsolutePath(inputResourcePath, relativePath)
    }

    /**
     * 得到对应的人脸关键点文件
     */
    private fun getLandmarkFile(source: File?): File? {
        // Returns null for a missing source. parentFile!! throws when the source has no parent
        // directory, and saveFaceLandmark's catch absorbs that exception.
        if (source != null && source.exists()) {
            val parent: String = source.parentFile!!.absolutePath
            val fileName: String = UrlStringUtils.toFileName(source.absolutePath)
            return File(parent + File.separator + fileName + ".landmark")
        }
        return null
    }

    /**
     * 得到对应的分割模板文件
     */
    private fun getMaskFile(source: File): File {
        // The base name is cut at the first dot, so "face.v2.jpg" gives "face_mask.png" in the
        // same directory. A name starting with a dot, such as ".img", keeps its whole name and
        // gives ".img_mask.png".
        var fileName = source.name
        val index = fileName.indexOf(".")
        if (index > 0) {
            fileName = fileName.substring(0, index)
        }
        val maskFileName = "${fileName}_mask.png"
        return File(source.parentFile, maskFileName)
    }

    /**
     * Handles entries in order and calls proceed() once on each return path. A failing entry is
     * reported through listener.onFailure, but the loop moves on to the next entry and proceed()
     * still runs afterwards.
     */
    override fun execute(
        data: InputMultiImageComponent,
        listener: ComponentTaskListener,
        jsonCollector: ModificationCollector
    ) {
        data.inputBean.let { inputBean ->

            val uriList = data.uriList
            if (null == uriList) {
                proceed()

                return // 没选择图片 , 直接返回
            }

            // 记录本次已处理的条目
            val changeDetector =
                ArrayList<Boolean>(inputBean.multiPath.size)
            // changeDetector[i] becomes true only after entry i was fully written in this run, and
            // the reuse search below only trusts entries marked this way.
            for (i in inputBean.multiPath.indices) {
                changeDetector.add(false)
            }

            for (i in inputBean.multiPath.indices) {
                // Entries past the end of the URI list are left untouched, and entries whose URI
                // is null are skipped.
                if (i >= uriList.size) {
                    // uri list 不对了
                    break
                }
                val item = inputBean.multiPath[i] as InputMultiBean
                val inputUri = uriList[i % uriList.size].uri ?: continue

                val destImagePath = getResAbsolutePath(item.path)!!
                val destImageFile = File(destImagePath)

                // An entry is rebuilt only when updateLoadedState reports it not loaded and
                // isFileStale then reports its output stale. updateLoadedState runs first and
                // stores the new URI and size as a side effect.
                if (updateLoadedState(inputUri, item)) {
                    continue;
                }

                if (!isFileStale(inputUri, destImageFile)) {
                    continue;
                }

                // 之前的清空
                DavinciLog.deleteFile(destImageFile)

                val needScale = item.autoScaleFit
                val expectedWidth: Float = if (needScale) item.width.toFloat() else 0f
                val expectedHeight: Float = if (needScale) item.height.toFloat() else 0f

                try {
                    // see if have the item with the same source uri and size

                    var prevImagePath: String? = null
                    var prevMask: File? = null
                    var prevComic: String? = null
                    var prevCartoon: String? = null
                    // Looks for an earlier entry processed in this run with the same URI, width
                    // and height; the first match supplies the image, mask, comic and cartoon
                    // paths to copy from. For example, if entries 0 and 2 are both 720x1280 with
                    // the same photo, entry 2 copies entry 0's outputs.
                    for (index in 0 until i) {
                        val prevItem = inputBean.multiPath[index] as InputMultiBean
                        val prevUri = uriList[index % uriList.size].uri
                        if (changeDetector[index] && prevUri == inputUri
                            && prevItem.width == item.width
                            && prevItem.height == item.height
                        ) {
                            prevImagePath = getResAbsolutePath(prevItem.path)
                            prevComic = getResAbsolutePath(prevItem.comic)
                            prevCartoon = getResAbsolutePath(prevItem.cartoon)
                            prevMask = getMaskFile(File(prevImagePath!!))
                            break
                        }
                    }

                    // 缩放
                    val autoScaleType: String = item.autoScaleType
                    val fitScaleType = VeImageAutoScaleUtils.getFillMode(autoScaleType)
                    // Scaling from the URI is used when there is no earlier match or when copying
                    // the match's image fails.
                    if (TextUtils.isEmpty(prevImagePath)) {
                        VeImageAutoScaleUtils.scaleToFile(
                            inputUri,
                            destImageFile,
                            expectedWidth,
                            expectedHeight,
                            fitScaleType
                        )
                    } else if (!copyFileByPath(prevImagePath, destImageFile.absolutePath)) {
                        VeImageAutoScaleUtils.scaleToFile(
                            inputUri,
                            destImageFile,
                            expectedWidth,
                            expectedHeight,
                            fitScaleType
                        )
                    }

                    // 记录人脸检测结果
                    if (item.needFace) {
                        // Landmark detection reads the scaled output file, so it has to run after
                        // the scale or copy above.
                        saveFaceLandmark(destImageFile, jsonCollector)
                    }

                    // The scaled file is decoded once and shared by the mask, comic and cartoon
                    // steps. If decoding returns null, all three are skipped but the entry is
                    // still recorded as handled.
                    val srcBitmap = BitmapFactory.decodeFile(destImageFile.absolutePath)
                    srcBitmap?.let {
                        // save mask
                        if (item.needSegmentMask) {
                            Logger.info("InputMultiImageHandler", "start segment mask")
                            var success = false
                            // A reused mask is copied next to this entry's image under the name
                            // getMaskFile derives; if the copy fails, the mask is generated
                            // instead.
                            if (prevMask != null && prevMask.exists()) {
                                success = copyFile(prevMask, getMaskFile(destImageFile))
                                Logger.infof("InputMultiImageHandler",
                                    "re-use segment mask %s. %s", success, prevMask.absoluteFile)
                            }
                            if (!success) {
                                saveSegmentMask(jsonCollector, it, destImageFile)
                                Logger.infof("InputMultiImageHandler",
                                    "generate segment mask %s.", destImageFile.absoluteFile)
                            }
                        }

                        // save comic
                        if (!item.comic.isNullOrEmpty()) {
                            Logger.info("InputMultiImageHandler", "start comic")
                            val comicFilePath: String? = getResAbsolutePath(item.comic)
                            var success = false
                            // prevComic is set whenever a matching earlier entry exists, and the
                            // copy result decides whether the comic is regenerated.
                            if (prevComic != null) {
                                success = copyFileByPath(prevComic, comicFilePath)
                                Logger.infof("InputMultiImageHandler", "re-use comic %s. %s", success, prevComic)
                            }
                            if (!success) {
                                // saveComicFile and saveCartoonFile rethrow write errors, and the
                                // surrounding catch turns them into an onFailure for this entry.
                                saveComicFile(jsonCollector, it, comicFilePath!!)
                                Logger.infof("InputMultiImageHandler", "generate comic finish %s.", comicFilePath)
                            }
                        }

                        // save cartoon
                        if (!item.cartoon.isNullOrEmpty()) {
                            Logger.info("InputMultiImageHandler", "start cartoon")
                            val cartoonFilePath = getResAbsolutePath(item.cartoon)
                            var success = false
                            if (prevCartoon != null) {
                                success = copyFileByPath(prevCartoon, cartoonFilePath)
                                Logger.infof("InputMultiImageHandler", "re-use cartoon %s. %s", success, cartoonFilePath)
                            }
                            if (!success) {
                                saveCartoonFile(jsonCollector, it, cartoonFilePath!!)
                                Logger.infof("InputMultiImageHandler",
                                    "generate cartoon finish %s.", cartoonFilePath)
                            }
                        }

                        // The decoded bitmap is recycled only after all three steps have used it;
                        // each step recycles only its own result bitmap, and only when that
                        // differs from this one.
                        if (!it.isRecycled) {
                            it.recycle()
                        }
                    }

                    // Recording happens only after every step above succeeded, so a failed entry
                    // stays stale and keeps changeDetector[i] false.
                    recordHandledFile(inputUri, destImageFile)
                    jsonCollector.addModificationByFile(destImageFile, destImageFile)
                    changeDetector[i] = true

                } catch (e: Exception) {
                    AppServices.getInstance().exceptionReporter.report(e)

                    // The failure message is the localized image-format error text with "(1)"
                    // appended.
                    var desc = context.getString(R.string.video_editor_format_image_fail)
                    desc += "(1)"

                    listener.onFailure(
                        data, VideoEditException(desc, e), null
                    )
                }
            }

            proceed()
        }
    }

    private fun saveCartoonFile(jsonCollector: ModificationCollector, srcBitmap: Bitmap, cartoonFilePath: String) {
        // A null result only logs. A result with code 0 and a bitmap is written to disk; any other
        // result shows its message and code as a toast on the main thread.
        val result = AppServices.getInstance().imageService.fetchCartoon(srcBitmap)
        if (result == null) {
            Logger.warn("InputMultiImageHandler", "replaceCartoonFile fetchCartoon = null")
            return
        }

        val cartoon = result.bitmap
        if (result.code == 0 && null != cartoon) {
            try {

                // The format follows the destination extension, compared case-insensitively with
                // Locale.US: ".png" or ".PNG" gives PNG and anything else gives JPEG, both at
                // quality 100.
                FileOutputStream(cartoonFilePath).use { out ->
                    if (cartoonFilePath.lowercase(Locale.US).endsWith(".png")) {
                        cartoon.compress(Bitmap.CompressFormat.PNG, 100, out)
                    } else {
                        cartoon.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    }
                }

                jsonCollector.addModificationByPath(cartoonFilePath, cartoonFilePath)
            } catch (e: Exception) {
                Logger.debugDefault("InputMultiImageHandler", "replaceCartoonFile failed")
                // The exception is rethrown so execute reports the entry as failed; the finally
                // block still recycles the cartoon unless the service returned the source bitmap
                // itself.
                throw e
            } finally {
                if (cartoon != srcBitmap) {
                    BitmapUtils.recycleBitmap(cartoon)
                }
            }

        } else {
            ThreadUtil.getMainHandler().post {
                showCartoonMessage(result)
            }

            Logger.warn("InputMultiImageHandler", "replaceCartoonFile fetchCartoon = null")
        }
    }

    private fun saveComicFile(jsonCollector: ModificationCollector, srcBitmap: Bitmap, comicFilePath: String) {
        // Unlike the cartoon step there is no result code: a null bitmap only logs and returns,
        // and otherwise the comic is written as PNG or JPEG by its extension.
        val comic =
            AppServices.getInstance().imageService.fetchComic(srcBitmap)
        if (null == comic) {
            Logger.warn("InputMultiImageHandler", "replaceComicFile fetchComic = null")
            return
        }
        try {
            FileOutputStream(comicFilePath).use { out ->
                if (comicFilePath.lowercase(Locale.US).endsWith(".png")) {
                    comic.compress(Bitmap.CompressFormat.PNG, 100, out)
                } else {
                    comic.compress(Bitmap.CompressFormat.JPEG, 100, out)
                }

                // The modification is recorded inside the stream block, before the stream is
                // closed.
                jsonCollector.addModificationByPath(comicFilePath, comicFilePath)
            }
        } catch (e: Exception) {
            Logger.debugDefault("InputMultiImageHandler", "replaceComicFile failed")
            throw e
        } finally {
            if (comic != srcBitmap) {
                BitmapUtils.recycleBitmap(comic)
            }
        }
    }

    /**
     * Writes landmarks to the file getLandmarkFile derives and records that path. Any exception is
     * logged and swallowed, so a detection failure never fails the entry.
     */
    private fun saveFaceLandmark(srcFile: File?, jsonCollector: ModificationCollector) {
        if (srcFile != null && srcFile.exists()) {
            // save face landmark
            try {

                val landmarkFilePath = getLandmarkFile(srcFile)?.absolutePath
                if (landmarkFilePath != null) {
                    AppServices.getInstance().imageService.detectFaceAndSaveLandmarkV2(srcFile.absolutePath, landmarkFilePath)

                    jsonCollector.addModificationByPath(landmarkFilePath, landmarkFilePath)
                }
            } catch (e: Exception) {
                Logger.errorWithThrowable(
                    "InputMultiImageHandler",
                    "replaceLandmarkFile failed",
                    e
                )
            }
        }
    }

    private fun saveSegmentMask(
        jsonCollector: ModificationCollector,
        srcBitmap: Bitmap,
        srcFile: File
    ) {
        // The mask is always written as PNG, matching getMaskFile's "_mask.png" name. Write errors
        // are logged and reported but not rethrown, unlike in the comic and cartoon writers.
        val mask =
            AppServices.getInstance().imageService.fetchSegmentMask(srcBitmap, false)
        if (mask == null) {
            return
        }
        val outputFile = getMaskFile(srcFile)
        try {
            FileOutputStream(outputFile).use { out ->
                mask.compress(Bitmap.CompressFormat.PNG, 100, out)
            }

            jsonCollector.addModificationByFile(outputFile, outputFile)
        } catch (e: Exception) {
            Logger.errorWithThrowable("InputMultiImageHandler", "replaceSegmentMask failed.", e)
            AppServices.getInstance().exceptionReporter.report(e)
        } finally {
            if (mask != srcBitmap) {
                BitmapUtils.recycleBitmap(mask)
            }
        }
    }
}
