/*
 * Copies a picked image into a template resource slot and registers every file it writes with a
 * ModificationCollector. handleBySelf resolves the target path and, when the bean asks for a face,
 * runs landmark detection. It then decodes the image, scales it to the bean's size, optionally
 * cuts it with a mask and writes it as PNG or JPEG. Last, it runs each requested AI replacement
 * (segment or cat/dog mask, hair, sky, clothes, comic, cartoon) on the written bitmap. Success
 * ends in proceed(); most failures end in listener.onFailure without proceed. skipMask must be set
 * through setSkipMask before handleBySelf runs.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.dralavo.commonutil.thread.ThreadUtil
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.utils.BitmapUtils
import com.yy.bi.videoeditor.utils.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import log.DavinciLog
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/*
 * The android implementation is to copy the resource uri to the target file path.
 */
class InputImageHandler(private val context: Context, private val inputResourcePath: String) : TaskWorker<InputImageComponent>() {

    /**
     * When true, handleBySelf writes the scaled bitmap without applying the bean's mask.
     */
    private var skipMask: Boolean = false

    /**
     * Builds a sibling path with the same base name and a .landmark extension, e.g. /res/face.jpg
     * gives /res/face.landmark. Returns null when the model file is null or does not yet exist on
     * disk.
     */
    fun getLandmarkFile(modelFile: File?): File? {
        if (modelFile == null || !modelFile.exists()) return null
        val name = modelFile.nameWithoutExtension
        return File(modelFile.parentFile, "$name.landmark")
    }

    /**
     * Resolves a bean-relative path against inputResourcePath; handleBySelf treats a null result
     * as a configuration error or, after !!, as a thrown exception.
     */
    fun resolveResPath(path: String?): String? {
        return VideoEditOptions.getResAbsolutePath(inputResourcePath, path)
    }

    companion object {}

    /**
     * Control leaves this method in one of three ways: proceed() for success, a null URI or a null
     * target path; onFailure with a retry callback for face failure; onFailure alone for the other
     * errors.
     */
    override fun handleBySelf(
        inputComponent: InputImageComponent,
        listener: ComponentTaskListener,
        modificationCollector: ModificationCollector
    ) {

        val inputBean = inputComponent.inputBean
        val inputUri = inputComponent.imageUri

        // A missing URI is only logged and skipped: no failure is reported and the chain
        // continues.
        if (inputUri == null || inputUri.path == null) {
            DavinciLog.w("InputImageHandler", "inputUri is null")
            proceed()
            return
        }

        val targetPath = resolveResPath(inputBean.path)
        // This branch both reports a failure and calls proceed(), unlike the later error paths,
        // which stop without proceed.
        if (targetPath == null) {
            listener.onFailure(
                inputComponent,
                VideoEditException("inputList config error, check \$.path", "inputList config error, check \$.path"),
                null
            )
            proceed()
            return
        }

        DavinciLog.w("InputImageHandler", "targetPath=$targetPath")

        if (inputBean.needFace) {
            // getLandmarkFile is given the target path before it is rewritten below, so a target
            // that does not exist yet yields null and counts as a failed detection.
            val landmarkFile = getLandmarkFile(File(targetPath))
            // The && short-circuits, so detection runs only when a landmark path exists;
            // inputUri.path!! cannot throw here because the null check above returned early.
            val detectFaceAndSaveLandmarkV2 =
                landmarkFile != null && AppServices.get().aiService.detectFaceAndSaveLandmarkV2(inputUri.path!!, landmarkFile.absolutePath)
            if (!detectFaceAndSaveLandmarkV2) {
                // The retry callback reopens the image picker on the main thread, because this
                // handler may be running off it.
                val processResult: ProcessResult = object : ProcessResult {
                    override fun onRetry() {
                        GlobalScope.launch(Dispatchers.Main) {
                            inputComponent.startImagePicker()
                        }
                    }
                }
                val errorMsg = context.getString(R.string.video_editor_video_face_image_invalid)
                listener.onFailure(inputComponent, VideoEditException(errorMsg, "face not detect"), processResult)
                // Returns without proceed(), so the chain waits for the user to pick again via
                // onRetry.
                return
            } else {
                // The landmark file written by the detector is registered as its own modification,
                // ahead of the image itself.
                landmarkFile?.let {
                    modificationCollector.addModificationByFile(it, it)
                }
            }
        }

        val targetFile = File(targetPath)
        // The old target is deleted and its parent directory ensured before decoding, so a decode
        // failure below leaves no stale image at the target.
        FileUtils.deleteFile(targetFile)
        FileUtils.ensureDirectory(targetFile.parentFile)

        val inputBmp = BitmapUtils.decodeUri(context, inputUri)
        if (inputBmp == null) {
            val errorMsg = context.getString(R.string.video_editor_copy_image_failed)
            val errorDetail = "Copy Image failed from $inputUri, InputStream is null"
            val ex = VideoEditException(errorMsg, errorDetail)
            listener.onFailure(inputComponent, ex, null)
            AppServices.get().exceptionReporter.report(ex)
            return
        }

        var resizeInputBmp: Bitmap = inputBmp
        // Scaling ignores aspect ratio: a 1080x1920 input with a 720x1280 bean is resized straight
        // to 720x1280, with filtering off.
        if (inputBmp.width != inputBean.width || inputBmp.height != inputBean.height) {
            // resize the input bmp to fit the width and height
            val bmp = Bitmap.createScaledBitmap(inputBmp, inputBean.width, inputBean.height, false)
            // The source is recycled only when createScaledBitmap returned a new instance;
            // resizeInputBmp then owns the only live bitmap.
            if (inputBmp != bmp) BitmapUtils.recycleBitmap(inputBmp)
            resizeInputBmp = bmp
        }

        try {
            var toWriteBmp = resizeInputBmp
            // The stream is opened before the mask is decoded, so a mask failure below occurs
            // after the target file has been created.
            FileOutputStream(targetFile).use { fos ->
                if (!skipMask) {
                    val relativeMask = inputBean.mask
                    if (!relativeMask.isNullOrEmpty()) {
                        // If the mask path cannot be resolved, !! throws and the outer catch
                        // reports it as a copy failure.
                        val maskPath = resolveResPath(inputBean.mask)!!
                        val maskFile = File(maskPath)
                        val maskBmp = BitmapUtils.decodeFile(context, maskFile)
                        if (maskBmp == null) {
                            val errorMsg = context.getString(R.string.video_editor_mask_image_invalid)
                            val errorDetail = "Mask Image is invalid!${maskFile.absolutePath}"
                            val ex = VideoEditException(errorMsg, errorDetail)
                            listener.onFailure(inputComponent, ex, null)
                            AppServices.get().exceptionReporter.report(ex)
                            // Because use is inline, this return exits handleBySelf itself, not
                            // just the lambda, and proceed() is not called.
                            return
                        }
                        val maskCutedBitmap = applyMask(resizeInputBmp, maskBmp)
                        // Each input to applyMask is recycled unless it is the same object as the
                        // result, leaving toWriteBmp as the only bitmap still held.
                        if (maskBmp != maskCutedBitmap) BitmapUtils.recycleBitmap(maskBmp)
                        if (resizeInputBmp != maskCutedBitmap) BitmapUtils.recycleBitmap(resizeInputBmp)
                        toWriteBmp = maskCutedBitmap
                    }
                }

                // Tests whether ".png" ends with the bean's extension ignoring case, so an
                // extension of "png" or "PNG" selects PNG and "jpg" selects JPEG.
                if (".png".endsWith(inputBean.pathExtension(), true)) {
                    toWriteBmp.compress(Bitmap.CompressFormat.PNG, 100, fos)
                } else {
                    toWriteBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                }

                fos.flush()
                // The target is registered only after a successful compress and flush.
                modificationCollector.addModificationByFile(targetFile, targetFile)
            }

            // AI steps run after the stream is closed and receive the masked, scaled bitmap, not
            // the original decode.
            if (inputBean.needSegmentMask) {
                replaceSegmentMask(modificationCollector, toWriteBmp, targetFile)
            }

            // Segment and cat/dog masks are both written to <name>_mask.png, so when both flags
            // are set the cat/dog result is written last to that path.
            if (inputBean.needCatDogMask) {
                replaceCatDogMask(modificationCollector, toWriteBmp, targetFile)
            }

            val hair = inputBean.hair
            if (!hair.isNullOrEmpty()) {
                // Each AI step swallows its own errors, so one failing replacement does not stop
                // the ones after it; an unresolvable path still throws here via !!.
                replaceHairFile(modificationCollector, toWriteBmp, resolveResPath(hair)!!)
            }

            val sky = inputBean.sky
            if (!sky.isNullOrEmpty()) {
                replaceSkyFile(modificationCollector, toWriteBmp, resolveResPath(sky)!!)
            }

            val clothes = inputBean.clothes
            if (!clothes.isNullOrEmpty()) {
                replaceClothesFile(modificationCollector, toWriteBmp, resolveResPath(clothes)!!)
            }

            val comic = inputBean.comic
            if (!comic.isNullOrEmpty()) {
                replaceComicFile(modificationCollector, toWriteBmp, resolveResPath(comic)!!)
            }

            val cartoon = inputBean.cartoon
            if (!cartoon.isNullOrEmpty()) {
                replaceCartoonFile(modificationCollector, toWriteBmp, resolveResPath(cartoon)!!)
            }

            proceed()
            // toWriteBmp is recycled only after every AI step has used it; those steps never
            // recycle their input.
            BitmapUtils.recycleBitmap(toWriteBmp)
        } catch (e: Exception) {
            DavinciLog.w("InputImageHandler", "handleBySelf Failed")
            AppServices.get().exceptionReporter.report(e)
            val errorMsg = context.getString(R.string.video_editor_copy_image_fail)
            listener.onFailure(inputComponent, VideoEditException(errorMsg, e), null)
        }
    }

    /**
     * Draws the input and then the mask, both unscaled at the origin, with DST_OUT, so result
     * alpha is input alpha times (1 − mask alpha). A mask pixel of alpha 255 clears the input
     * pixel, alpha 0 keeps it, and alpha 128 leaves about half. Where the mask is smaller than the
     * input, the input stays unmasked; the result is always ARGB_8888 at the input's size.
     */
    fun applyMask(inputBmp: Bitmap, maskBmp: Bitmap): Bitmap {
        val inputBmpPaint = Paint()
        inputBmpPaint.isAntiAlias = true
        val cutedBitmap =
            Bitmap.createBitmap(inputBmp.width, inputBmp.height, Bitmap.Config.ARGB_8888)
        val resultCanvas = Canvas(cutedBitmap)

        resultCanvas.drawBitmap(inputBmp, 0f, 0f, inputBmpPaint)
        inputBmpPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        resultCanvas.drawBitmap(maskBmp, 0f, 0f, inputBmpPaint)
        return cutedBitmap
    }

    /**
     * A result with a non-zero code or a null bitmap shows "msg(code)" in a dialog posted to the
     * main thread instead of writing anything.
     */
    fun replaceCartoonFile(modificationCollector: ModificationCollector, inputBmp: Bitmap, path: String) {
        val fetchCartoon = AppServices.get().aiService.fetchCartoon(inputBmp)
        if (fetchCartoon == null) {
            DavinciLog.w("InputImageHandler", "replaceCartoonFile fetchCartoon = null")
            return
        }
        val bitmap = fetchCartoon.bitmap

        if (fetchCartoon.code != 0 || bitmap == null) {
            ThreadUtil.getMainHandler().post(Runnable {
                AppServices.get().alertDialogHelper.text("${fetchCartoon.msg}(${fetchCartoon.code})")
            })
            DavinciLog.w("InputImageHandler", "replaceCartoonFile fetchCartoon = null")
        } else {
            try {
                FileUtils.deleteFile(path)
                FileOutputStream(path).use { fos ->
                    if (path.lowercase(Locale.US).contains(".png")) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    }
                }
                modificationCollector.addModificationByPath(path, path)
            } catch (e: Exception) {
                // Write failures are only debug-logged here, not reported, unlike the hair, sky,
                // clothes and mask steps.
                DavinciLog.debugDefault("InputImageHandler", "replaceCartoonFile failed")
            } finally {
                // The returned bitmap is recycled unless it is the caller's own input bitmap,
                // which handleBySelf still needs and recycles itself.
                if (bitmap != inputBmp) {
                    BitmapUtils.recycleBitmap(bitmap)
                }
            }
        }
    }

    /**
     * The mask is saved as PNG next to the material file, e.g. clip.jpg gives clip_mask.png, and a
     * null service result is only logged.
     */
    fun replaceCatDogMask(modificationCollector: ModificationCollector, inputBmp: Bitmap, materialVideoFile: File) {
        val fetchCatDogMask = AppServices.get().aiService.fetchCatDogMask(inputBmp, false)
        if (fetchCatDogMask == null) {
            DavinciLog.w("InputImageHandler", "replaceCatDogMask fetchCatDogMask = null")
            return
        }
        //同一个文件夹下
        val fileName = materialVideoFile.nameWithoutExtension
        val maskPath = File(materialVideoFile.parentFile, "${fileName}_mask.png")
        try {
            FileUtils.ensureDirectory(maskPath.parentFile)
            FileOutputStream(maskPath).use { fos ->
                fetchCatDogMask.compress(Bitmap.CompressFormat.PNG, 100, fos)
            }
            modificationCollector.addModificationByFile(maskPath, maskPath)
        } catch (e: Exception) {
            DavinciLog.e("InputImageHandler", "replaceCatDogMask failed", e)
            AppServices.get().exceptionReporter.report(e)
        } finally {
            if (fetchCatDogMask != inputBmp) {
                BitmapUtils.recycleBitmap(fetchCatDogMask)
            }
        }
    }

    /**
     * The result is always written as PNG, whatever extension materialVideoPath has, then
     * registered under that same path.
     */
    fun replaceClothesFile(modificationCollector: ModificationCollector, inputBmp: Bitmap, materialVideoPath: String) {
        val fetchClothes = AppServices.get().aiService.fetchClothes(inputBmp)
        if (fetchClothes == null) {
            DavinciLog.w("InputImageHandler", "replaceClothesFile fetchClothes = null")
            return
        }
        try {
            FileUtils.deleteFile(materialVideoPath)
            FileOutputStream(materialVideoPath).use { fos ->
                fetchClothes.compress(Bitmap.CompressFormat.PNG, 100, fos)
            }
            modificationCollector.addModificationByPath(materialVideoPath, materialVideoPath)
        } catch (e: Exception) {
            DavinciLog.e("InputImageHandler", "replaceClothesFile failed", e)
            AppServices.get().exceptionReporter.report(e)
        } finally {
            if (fetchClothes != inputBmp) {
                BitmapUtils.recycleBitmap(fetchClothes)
            }
        }
    }

    /**
     * Chooses PNG or JPEG by the same ".png"-substring test as replaceCartoonFile, but registers
     * the path inside the use block, before the stream is closed.
     */
    fun replaceComicFile(modificationCollector: ModificationCollector, inputBmp: Bitmap, path: String) {
        val fetchComic = AppServices.get().aiService.fetchComic(inputBmp)
        if (fetchComic == null) {
            DavinciLog.w("InputImageHandler", "replaceComicFile fetchComic = null")
            return
        }
        try {
            FileUtils.deleteFile(path)
            FileOutputStream(path).use { fos ->
                if (path.lowercase(Locale.US).contains(".png")) {
                    fetchComic.compress(Bitmap.CompressFormat.PNG, 100, fos)
                } else {
                    fetchComic.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                }
                modificationCollector.addModificationByPath(path, path)
            }
        } catch (e: Exception) {
            // Like the cartoon step, a failure is only debug-logged and never reaches the
            // exception reporter.
            DavinciLog.debugDefault("InputImageHandler", "replaceComicFile failed")
        } finally {
            if (fetchComic != inputBmp) {
                BitmapUtils.recycleBitmap(fetchComic)
            }
        }
    }

    /**
     * Same flow as replaceClothesFile: fetch, delete, write PNG regardless of extension, register,
     * then recycle the result unless it is the input.
     */
    fun replaceHairFile(modificationCollector: ModificationCollector, inputBmp: Bitmap, materialVideoPath: String) {
        val fetchHair = AppServices.get().aiService.fetchHair(inputBmp)
        if (fetchHair == null) {
            DavinciLog.w("InputImageHandler", "replaceHairFile fetchHair = null")
            return
        }
        try {
            FileUtils.deleteFile(materialVideoPath)
            FileOutputStream(materialVideoPath).use { fos ->
                fetchHair.compress(Bitmap.CompressFormat.PNG, 100, fos)
            }
            modificationCollector.addModificationByPath(materialVideoPath, materialVideoPath)
        } catch (e: Exception) {
            DavinciLog.e("InputImageHandler", "replaceHairFile failed", e)
            AppServices.get().exceptionReporter.report(e)
        } finally {
            if (fetchHair != inputBmp) {
                BitmapUtils.recycleBitmap(fetchHair)
            }
        }
    }

    /**
     * Writes to the same <name>_mask.png path that replaceCatDogMask uses, without deleting first;
     * FileOutputStream truncates any existing file.
     */
    fun replaceSegmentMask(modificationCollector: ModificationCollector, inputBmp: Bitmap, materialVideoFile: File) {
        val fetchSegmentMask = AppServices.get().aiService.fetchSegmentMask(inputBmp, false)
        if (fetchSegmentMask == null) {
            DavinciLog.w("InputImageHandler", "replaceSegmentMask fetchSegmentMask = null")
            return
        }

        val fileName = materialVideoFile.nameWithoutExtension
        val maskPath = File(materialVideoFile.parentFile, "${fileName}_mask.png")
        try {
            FileUtils.ensureDirectory(maskPath.parentFile)
            FileOutputStream(maskPath).use { fos ->
                fetchSegmentMask.compress(Bitmap.CompressFormat.PNG, 100, fos)
            }
            modificationCollector.addModificationByFile(maskPath, maskPath)
        } catch (e: Exception) {
            DavinciLog.e("InputImageHandler", "replaceSegmentMask failed", e)
            AppServices.get().exceptionReporter.report(e)
        } finally {
            if (fetchSegmentMask != inputBmp) {
                BitmapUtils.recycleBitmap(fetchSegmentMask)
            }
        }
    }

    /**
     * Same flow as replaceHairFile: a null result is logged and skipped, and write errors are
     * logged and reported without stopping the caller.
     */
    fun replaceSkyFile(modificationCollector: ModificationCollector, inputBmp: Bitmap, materialVideoPath: String) {
        val fetchSky = AppServices.get().aiService.fetchSky(inputBmp)
        if (fetchSky == null) {
            DavinciLog.w("InputImageHandler", "replaceSkyFile fetchSky = null")
            return
        }
        try {
            FileUtils.deleteFile(materialVideoPath)
            FileOutputStream(materialVideoPath).use { fos ->
                fetchSky.compress(Bitmap.CompressFormat.PNG, 100, fos)
            }
            modificationCollector.addModificationByPath(materialVideoPath, materialVideoPath)
        } catch (e: Exception) {
            DavinciLog.e("InputImageHandler", "replaceSkyFile failed", e)
            AppServices.get().exceptionReporter.report(e)
        } finally {
            if (fetchSky != inputBmp) {
                BitmapUtils.recycleBitmap(fetchSky)
            }
        }
    }

    /**
     * Takes effect only for handleBySelf calls made after it, since the flag is read during the
     * write step.
     */
    fun setSkipMask(skipMask: Boolean) {
        this.skipMask = skipMask
    }
}
