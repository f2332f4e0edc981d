/*
 * Launch and parse calls come in pairs: each start method sends an intent under the caller's
 * request code, and the caller hands the returned result to the matching parse method. Picker
 * launches go through pick, with a mime type from mimeOf. Image, media and video results all pass
 * through files, which turns every returned uri into a readable file, so video results come back
 * as UriResources like images.
 */
package com.yy.bimodule.resourceselector.resource

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.bi.musicstorewrapper.IMusicStoreService
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bi.videoeditor.mediapicker.MediaCropOption
import com.yy.bi.videoeditor.mediapicker.MusicBean
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.mediapicker.VideoCropResult
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo
import java.io.File

/**
 * The editor's media picker on the system's document picker (ACTION_GET_CONTENT): a picked item
 * comes back as a file (a content item is first copied into the app's cache). The video cropper is
 * the system's video editor (ACTION_EDIT), which reads the input through the file provider and
 * writes the output file. Music is picked in the app's music store (IMusicStoreService), which
 * returns the track with its clip of the asked length (s).
 */
@ServiceRegister(serviceInterface = IMediaPicker::class)
class MediaPickerImpl : IMediaPicker {

    /**
     * CATEGORY_OPENABLE limits the offer to items that can be opened as a stream, which toFile
     * needs. EXTRA_ALLOW_MULTIPLE is only a request that the picker app may ignore.
     */
    private fun pick(fragment: Fragment, mime: String, multi: Boolean, requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType(mime).addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi)
        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * Type 1 gives images and 2 videos; anything else, such as the 3 used by
     * justSingleMediaPickerForResult, allows any type.
     */
    private fun mimeOf(mediaType: Int) = when (mediaType) {
        1 -> "image/*"
        2 -> "video/*"
        else -> "*/*"
    }

    override fun startMediaPickerForResult(fragment: Fragment, maxLength: Int, limit: Int, exts: Array<String>, mediaType: Int, requestCode: Int,
            multi: Boolean, exact: Boolean, min: Int, max: Int, initialPaths: ArrayList<String>, cropOptions: ArrayList<MediaCropOption>?) =
        pick(fragment, mimeOf(mediaType), multi, requestCode)

    override fun startMediaPickerForResult(fragment: Fragment, maxLength: Int, exts: Array<String>, mediaType: Int, requestCode: Int, multi: Boolean) =
        pick(fragment, mimeOf(mediaType), multi, requestCode)

    /**
     * Multiple selection is asked for only when more than one needFace entry is given: two entries
     * allow several picks, and one or none allow a single pick.
     */
    override fun startImagePickerForResult(fragment: Fragment, count: Int, mediaType: Int, photoTipsUrl: String?, requestCode: Int, needFace: List<Boolean?>) =
        pick(fragment, "image/*", needFace.size > 1, requestCode)

    override fun startImagePickerForResult(fragment: Fragment, count: Int, requestCode: Int, multi: Boolean, photoTipsUrl: String?,
            useThirdAvatar: Boolean, needFace: List<Boolean?>) = pick(fragment, "image/*", multi, requestCode)

    override fun startMusicPickerForResult(fragment: Fragment, maxLength: Int, exts: Array<String>, requestCode: Int) {
        // If the service lookup yields null, nothing is launched and no result will arrive.
        Axis.getService(IMusicStoreService::class.java)?.start(fragment, maxLength, null, requestCode)
    }

    override fun startVideoCropperForResult(fragment: Fragment, inputPath: String, outputPath: String, maxLength: Int, width: Int, height: Int,
            cropMode: Int, aspectRatioType: Int, keepAudio: Boolean, requestCode: Int) {
        // maxLength is multiplied into milliseconds for cropIntent, so 15 becomes 15000.
        fragment.startActivityForResult(cropIntent(inputPath, outputPath, maxLength * 1000L, width, height), requestCode)
    }

    override fun startVideoCropperForResult(activity: Activity, inputPath: String, outputPath: String, minDurationMs: Long,
            maxDurationMs: Long, width: Int, height: Int, cropMode: Int, aspectRatioType: Int, requestCode: Int) {
        activity.startActivityForResult(cropIntent(inputPath, outputPath, maxDurationMs, width, height), requestCode)
    }

    override fun startVideoCropperForResult(fragment: Fragment, inputPath: String, outputPath: String, minDurationMs: Long,
            maxDurationMs: Long, width: Int, height: Int, cropMode: Int, aspectRatioType: Int, requestCode: Int) =
        fragment.startActivityForResult(cropIntent(inputPath, outputPath, maxDurationMs, width, height), requestCode)

    /** The system picker holds no video to a length: the cropper that follows does. */
    override fun justSingleMediaPickerForResult(fragment: Fragment, requestCode: Int, exts: Array<String>, minVideoMs: Int) =
        pick(fragment, mimeOf(3), false, requestCode)

    /**
     * The input is shared as a content uri from the app's FileProvider under packageName +
     * ".fileprovider", and getUriForFile throws if that provider does not cover inputPath. The
     * read grant lets the editor open the uri. The output path travels as a plain string under
     * EXTRA_OUTPUT, which parseVideoCropResult reads back.
     */
    private fun cropIntent(inputPath: String, outputPath: String, maxDurationMs: Long, width: Int, height: Int) =
        Intent(Intent.ACTION_EDIT).setDataAndType(RuntimeInfo.getAppContext().let { FileProvider.getUriForFile(it, it.packageName + ".fileprovider", File(inputPath)) }, "video/mp4")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .putExtra(EXTRA_OUTPUT, outputPath).putExtra(EXTRA_MAX_DURATION, maxDurationMs)
            .putExtra(EXTRA_WIDTH, width).putExtra(EXTRA_HEIGHT, height)

    /** The picked uris of a result as files. */
    private fun files(resultCode: Int, data: Intent?): List<File> {
        // A cancel or a missing Intent gives an empty list, which the parse methods turn into
        // null.
        if (resultCode != Activity.RESULT_OK || data == null) return emptyList()
        val uris = ArrayList<Uri>()
        // A multiple pick arrives in clipData. data.data is read only when clipData gave no uri,
        // so a single item is never counted twice.
        data.clipData?.let { clip -> for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris += it } }
        if (uris.isEmpty()) data.data?.let { uris += it }
        // Uris that cannot become files are dropped, so the list can be shorter than the pick.
        return uris.mapNotNull { toFile(RuntimeInfo.getAppContext(), it) }
    }

    private fun toFile(context: Context, uri: Uri): File? {
        // A uri with no scheme or a file scheme is used in place, without copying, and only when
        // it names an existing regular file.
        if (uri.scheme == null || uri.scheme == "file") return uri.path?.let { File(it) }?.takeIf { it.isFile }
        return try {
            val dir = File(context.cacheDir, "picked").apply { mkdirs() }
            // Only the text after the segment's last slash is kept, so a slash inside the segment
            // cannot add folders. A blank or missing name becomes "item".
            val name = uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotBlank() } ?: "item"
            // The millisecond prefix keeps later picks with the same name from overwriting earlier
            // copies.
            val file = File(dir, "${System.currentTimeMillis()}_$name")
            // A provider that gives no stream returns null here, and any exception while opening
            // or copying is caught below and also gives null.
            context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return null
            file
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Kind 2 (video) applies to the listed extensions in any letter case, such as CLIP.MOV. Every
     * other file, even one with no extension, is kind 1 (image).
     */
    private fun kindOf(file: File) = if (file.extension.lowercase() in VIDEO_EXTS) 2 else 1

    override fun parseMediaResult(requestCode: Int, resultCode: Int, data: Intent?): String? = files(resultCode, data).firstOrNull()?.absolutePath

    override fun parseImageResults(requestCode: Int, resultCode: Int, data: Intent?): List<UriResource>? =
        files(resultCode, data).map { UriResource(Uri.fromFile(it), kindOf(it)) }.takeIf { it.isNotEmpty() }

    override fun parseImageResult(requestCode: Int, resultCode: Int, data: Intent?): UriResource? = parseImageResults(requestCode, resultCode, data)?.firstOrNull()

    /**
     * Videos are parsed the same way, and each item's kind still comes from its extension.
     */
    override fun parseVideoResults(requestCode: Int, resultCode: Int, data: Intent?): List<UriResource>? = parseImageResults(requestCode, resultCode, data)

    override fun parseMusicResult(requestCode: Int, resultCode: Int, data: Intent?): MusicBean? {
        if (resultCode != Activity.RESULT_OK) return null
        // The music store parses its own result, and the bean copies the track's name, both paths
        // and its image and lyric links.
        val picked = Axis.getService(IMusicStoreService::class.java)?.parseResult(requestCode, data) ?: return null
        return MusicBean().apply {
            name = picked.musicItem.name
            path = picked.musicItem.musicPath
            clipPath = picked.musicItem.musicClipPath
            imgUrl = picked.musicItem.imgUrl
            lyricUrl = picked.musicItem.lyricUrl
        }
    }

    /** The cropper's output; null unless it finished and wrote the file. */
    override fun parseVideoCropResult(requestCode: Int, resultCode: Int, data: Intent?): VideoCropResult? {
        if (resultCode != Activity.RESULT_OK) return null
        val path = data?.getStringExtra(EXTRA_OUTPUT) ?: return null
        if (!File(path).isFile) return null
        return VideoCropResult(path, data.getLongExtra(EXTRA_DURATION, 0))
    }

    companion object {
        /**
         * cropIntent writes these extra keys and parseVideoCropResult reads them back;
         * ResourceSelector also sends EXTRA_MAX_DURATION.
         */
        const val EXTRA_OUTPUT = "output_path"
        const val EXTRA_DURATION = "duration_ms"
        const val EXTRA_MAX_DURATION = "max_duration_ms"
        const val EXTRA_WIDTH = "width"
        const val EXTRA_HEIGHT = "height"
        private val VIDEO_EXTS = setOf("mp4", "mov", "3gp", "mkv", "webm")
    }
}
