package com.yy.bimodule.resourceselector.resource

import android.app.Activity
import android.content.Intent
import com.yy.bimodule.resourceselector.resource.filter.SelectableFilter
import com.yy.bimodule.resourceselector.resource.loader.LocalResource

/**
 * Opens a picker of the device's media for a result: images (type 1), videos (type 2) or either (type 3). The
 * result Intent's data is the picked item's Uri; the filters are kept for the picker that reads
 * them (IMediaPicker.parseMediaResult).
 */
class ResourceSelector private constructor(private val activity: Activity) {

    private var showCamera = false
    private var type = 1
    private var multiSelect = false
    private var requestCode = 0
    private var filters: List<SelectableFilter> = emptyList()
    private var selected: List<LocalResource> = emptyList()
    private var maxCropCount = 0
    private var previewType = 0
    private var cropOptions: List<CropOption>? = null
    private var tips: String? = null
    private var durationRangeMs = 0L..Long.MAX_VALUE

    companion object {
        @JvmStatic
        fun with(activity: Activity): ResourceSelector = ResourceSelector(activity)

        /** As [with], for the set* calls below. */
        @JvmStatic
        fun from(activity: Activity?): ResourceSelector = ResourceSelector(requireNotNull(activity))
    }

    fun setResourceType(type: Int) = type(type)

    fun setShowCamera(show: Boolean) = showCamera(show)

    fun setRequestCode(code: Int) = requestCode(code)

    fun setMultiSelect(multi: Boolean) = multiSelect(multi)

    fun setSelectableFilters(vararg filters: SelectableFilter) = selectableFilter(*filters)

    /** The hint shown as the picker's title. */
    fun setTips(tips: String?) = apply { this.tips = tips }

    /** The durations (ms) that a picked video may have, passed to the picker. */
    fun setDurationRange(minMs: Int, maxMs: Int) = apply { durationRangeMs = minMs.toLong()..maxMs.toLong() }

    fun showCamera(show: Boolean) = apply { showCamera = show }

    fun type(type: Int) = apply { this.type = type }

    fun multiSelect(multi: Boolean) = apply { multiSelect = multi }

    fun selectableFilter(vararg filters: SelectableFilter) = apply { this.filters = filters.toList() }

    fun requestCode(code: Int) = apply { requestCode = code }

    /** Same as type: 1 images, 2 videos. */
    fun resourceType(type: Int) = type(type)

    /** One filter, or none for null. */
    fun selectableFilter(filter: SelectableFilter?) = apply { this.filters = listOfNotNull(filter) }

    /** The already picked items, the crop count and options and the preview kind are kept for the picker that reads them. */
    fun selectedResources(resources: List<LocalResource>) = apply { selected = resources }

    fun maxCropCount(count: Int) = apply { maxCropCount = count }

    fun previewType(type: Int) = apply { previewType = type }

    fun cropOptions(options: List<CropOption>?) = apply { cropOptions = options }

    fun getSelectableFilters(): List<SelectableFilter> = filters

    fun start() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
                .setType(when (type) { 2 -> "video/*"; 3 -> "*/*"; else -> "image/*" })
                .putExtra(Intent.EXTRA_MIME_TYPES, if (type == 3) arrayOf("image/*", "video/*") else null)
                .putExtra(Intent.EXTRA_TITLE, tips)
                .putExtra("min_duration_ms", durationRangeMs.first).putExtra(MediaPickerImpl.EXTRA_MAX_DURATION, durationRangeMs.last)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiSelect)
        activity.startActivityForResult(intent, requestCode)
    }
}
