/*
 * Keeps the editor's list of segment items and the selected item in LiveData, and writes per-item
 * mask and cut-out PNGs to the app cache. Both mask generators run on the IO dispatcher in
 * viewModelScope. Each decodes the source, runs the registry's segment filter and writes
 * "<tag>_mask", reporting 0 on success, 1 when decoding fails, 2 when no mask comes back and 3
 * when writing throws. exportSegment runs on the caller's thread and needs maskPath from one of
 * them first. List changes are posted, so observers see them later on the main thread.
 */
package com.dralavo.davinci.editor.segment

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dralavo.davinci.editor.DavinciRegistry
import com.dralavo.davinci.util.BitmapLoader
import com.dralavo.davinci.util.BitmapRecycler
import com.dralavo.davinci.util.CachePaths
import com.dralavo.module.davincijni.DavinciNative
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream

class SegmentViewModel(appContext: Application) : AndroidViewModel(appContext) {

    private val application = appContext

    val segmentItemsLiveData = MutableLiveData<ArrayList<SegmentItem>>()

    /**
     * Holds the list between a postValue and its delivery, because value still shows the old list
     * until the main thread applies the post.
     */
    private var pendingItems: ArrayList<SegmentItem>? = null

    val selectedItemLiveData = MutableLiveData<SegmentItem?>()

    /**
     * Synchronized so two callers can't pick up and grow the list at once; the same list instance
     * is mutated and reposted each time.
     */
    @Synchronized
    fun addSegment(item: SegmentItem) {
        val items = segmentItemsLiveData.value ?: pendingItems ?: ArrayList()
        pendingItems = items
        items.add(item)
        segmentItemsLiveData.postValue(items)
    }

    fun generateHeadMask(segmentItem: SegmentItem): LiveData<Int> {
        val liveData = MutableLiveData<Int>()
        viewModelScope.launch(Dispatchers.IO) {
            val context = application
            val loader = BitmapLoader

            val originalBitmap = loader.decodeFromPath(context, segmentItem.srcPath)
            if (originalBitmap == null) {
                liveData.postValue(1)
                return@launch
            }
            // If no segment filter is registered, maskBitmap is null and the caller gets 2.
            val segmentFilter = DavinciRegistry.getSegment()
            val maskBitmap = segmentFilter?.applyWithLevel(originalBitmap, SegmentConfig.level)
            // The source is recycled only when the filter returned a different bitmap, since a
            // returned source is itself the mask.
            if (originalBitmap != maskBitmap) {
                BitmapRecycler.recycle(originalBitmap)
            }
            if (maskBitmap == null) {
                liveData.postValue(2)
                return@launch
            }
            var file: File? = null
            try {
                val base = CachePaths.getCachePath(context)
                // The name depends only on the tag, so running either generator again for the same
                // item overwrites the earlier mask.
                file = File(base, "${segmentItem.tag}_mask")
                val parent = file.parentFile
                if (parent != null && !parent.exists()) {
                    file.parentFile?.mkdirs()
                }
                FileOutputStream(file).use {
                    maskBitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                    // maskPath is set only after compress returns inside use, so a throw leaves it
                    // reset to null by the catch.
                    segmentItem.maskPath = file.absolutePath
                }
                BitmapRecycler.recycle(maskBitmap)
                liveData.postValue(0)
            } catch (ex: Exception) {
                ex.printStackTrace()
                segmentItem.maskPath = null
                liveData.postValue(3)
            }
        }
        return liveData
    }

    fun generateMask(segmentItem: SegmentItem): LiveData<Int> {
        val liveData = MutableLiveData<Int>()
        viewModelScope.launch(Dispatchers.IO) {
            System.gc()

            val context = application
            val loader = BitmapLoader

            val originalBitmap = loader.decodeFromUri(context, Uri.fromFile(File(segmentItem.srcPath)))
            if (originalBitmap == null) {
                liveData.postValue(1)
                return@launch
            }
            val segmentFilter = DavinciRegistry.getSegment()
            val maskBitmap = segmentFilter?.apply(originalBitmap)
            if (originalBitmap != maskBitmap) {
                BitmapRecycler.recycle(originalBitmap)
            }
            if (maskBitmap == null) {
                liveData.postValue(2)
                return@launch
            }
            // Later steps ignore return values and read tmpBmp afterwards, so they work on it in
            // place and need a mutable copy when the filter's output isn't mutable.
            val tmpBmp: Bitmap = if (maskBitmap.isMutable) maskBitmap else maskBitmap.copy(maskBitmap.config, true)
            if (tmpBmp != maskBitmap) {
                BitmapRecycler.recycle(maskBitmap)
            }
            DavinciNative.niceMask(tmpBmp, 60, 5, 5)

            loader.refine(tmpBmp, 30, SegmentConfig.level)

            var file: File? = null
            try {
                val base = CachePaths.getCachePath(context)
                file = File(base, "${segmentItem.tag}_mask")
                val parent = file.parentFile
                if (parent != null && !parent.exists()) {
                    file.parentFile?.mkdirs()
                }
                FileOutputStream(file).use {
                    tmpBmp.compress(Bitmap.CompressFormat.PNG, 100, it)
                    segmentItem.maskPath = file.absolutePath
                }
                BitmapRecycler.recycle(tmpBmp)
                liveData.postValue(0)
            } catch (ex: Exception) {
                ex.printStackTrace()
                segmentItem.maskPath = null
                liveData.postValue(3)
            }
        }
        return liveData
    }

    /**
     * Cuts the photo out with its mask, crops it to the content and writes it as a PNG beside the
     * mask: 0 done, 1 the cut-out can't be written, 2 no free space, 3 the photo or mask can't be read.
     */
    fun exportSegment(item: SegmentItem, imageFile: File): Int {
        val context = application
        val image = BitmapLoader.decodeFromPath(context, imageFile.absolutePath) ?: return 3
        // A missing maskPath and a failed load are both reported as 3, after the already decoded
        // photo is recycled.
        val mask = item.maskPath?.let { BitmapLoader.loadBitmap(context, it) } ?: run {
            BitmapRecycler.recycle(image)
            return 3
        }
        val cut = BitmapLoader.cropToContent(BitmapLoader.applyMask(image, mask))
        BitmapRecycler.recycle(image)
        BitmapRecycler.recycle(mask)
        // The timestamp gives each export its own file, unlike the per-tag mask file.
        val file = File(CachePaths.getCachePath(context), "${item.tag}_${System.currentTimeMillis()}_segment.png")
        // The elvis binds tighter than the comparison, so with no parent directory the free space
        // counts as 0 and any non-empty cut-out returns 2.
        if (file.parentFile?.usableSpace ?: 0L < cut.byteCount) {
            BitmapRecycler.recycle(cut)
            return 2
        }
        return try {
            FileOutputStream(file).use { cut.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // segmentPath is updated only when compress finishes without throwing; finally
            // recycles the cut-out on both paths.
            item.segmentPath = file.absolutePath
            0
        } catch (e: Exception) {
            1
        } finally {
            BitmapRecycler.recycle(cut)
        }
    }

    fun removeSegment(tag: String) {
        // Does nothing until a list has been delivered, so items held only in pendingItems are not
        // removed.
        val items = segmentItemsLiveData.value ?: return
        items.removeAll { it.tag == tag }
        // Selection moves to the last remaining item, or to null when the list becomes empty.
        selectedItemLiveData.postValue(items.lastOrNull())
        segmentItemsLiveData.postValue(items)
    }

    var currentItem: SegmentItem? = null

    var selectedItem: SegmentItem?
        get() = selectedItemLiveData.value
        set(value) {
            // Compared against the delivered value, so setting the item already shown posts
            // nothing.
            if (value != selectedItemLiveData.value) {
                selectedItemLiveData.postValue(value)
            }
        }
}
