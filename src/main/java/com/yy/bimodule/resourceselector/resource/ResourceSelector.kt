package com.yy.bimodule.resourceselector.resource

import android.app.Activity
import android.content.Intent
import com.yy.bimodule.resourceselector.resource.filter.SelectableFilter
import com.yy.bimodule.resourceselector.resource.loader.LocalResource

/**
 * Opens a picker of the device's media for a result: images (type 1) or videos (type 2). The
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

    companion object {
        @JvmStatic
        fun with(activity: Activity): ResourceSelector = ResourceSelector(activity)
    }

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
                .setType(if (type == 2) "video/*" else "image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiSelect)
        activity.startActivityForResult(intent, requestCode)
    }
}
