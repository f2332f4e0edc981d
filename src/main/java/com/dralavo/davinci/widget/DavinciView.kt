/*
 * A custom image view that hosts a layer editor. It hands drawing, touch, layer insertion, undo
 * and redo, text edits and Bundle state to a LayerManager created on first use, and passes the
 * manager's listener events on to an optional DavinciCallback. onDraw clips the canvas to
 * clipRect, which is the background layer's aspect ratio fitted and centred inside the view, and
 * then lets the manager draw. export renders the layers offscreen, scales the clipped part up to
 * the background layer's own size, can stamp a watermark, and writes a PNG.
 */
package com.dralavo.davinci.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import app.editor.callbacks.EditorLayerListener
import com.dralavo.davinci.editor.layers.BaseLayer
import com.dralavo.davinci.editor.layers.ImageBgLayer
import com.dralavo.davinci.editor.layers.ImageMaskLayer
import com.dralavo.davinci.editor.layers.LayerManager
import com.dralavo.davinci.editor.layers.SegmentLayer
import com.dralavo.davinci.editor.layers.TextLayer
import com.dralavo.davinci.editor.module.bean.LockType
import com.dralavo.davinci.util.BitmapLoader
import com.dralavo.davinci.util.BitmapRecycler
import java.io.FileNotFoundException
import java.io.FileOutputStream

class DavinciView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FitSizeImageView(context, attrs, defStyle), EditorLayerListener {

    private var davinciCallback: DavinciCallback? = null
    /**
     * The manager receives this view, which implements EditorLayerListener, so its redraw and
     * layer events arrive at the overrides below.
     */
    private val layerManager: LayerManager by lazy { LayerManager(context, this) }

    private var tmpCount = 0
    private val clipRect = Rect()

    init {
        scaleType = ImageView.ScaleType.MATRIX
        isClickable = true
    }

    /**
     * @return 新添加的layer的位置
     */
    fun getNewLayerLocation(): Point {
        // The non-null assertion throws NullPointerException if the manager has no location to
        // return.
        return layerManager.getNewLayerLocation()!!
    }

    val selectedLayer: BaseLayer?
        get() = layerManager.selectedLayer

    fun setSelectedLayer(baseLayer: BaseLayer?) {
        layerManager.selectedLayer = baseLayer
        invalidate()
    }

    val imageBgLayer: ImageBgLayer?
        get() = layerManager.imageBgLayer

    fun setImageBgLayer(imageBgLayer: ImageBgLayer?, isDrawNow: Boolean) {
        layerManager.setImageBgLayer(imageBgLayer, isDrawNow)
        // clipRect depends on the background layer's size, so it is recomputed before the view is
        // invalidated.
        updateClipRect()
        invalidate()
    }

    fun setImageBgLayer(bgLayer: ImageBgLayer?) {
        setImageBgLayer(bgLayer, false)
    }

    fun setImageMaskLayer(imageMaskLayer: ImageMaskLayer?, isDrawNow: Boolean) {
        layerManager.setImageMaskLayer(imageMaskLayer, isDrawNow)
        invalidate()
    }

    fun setImageMaskLayer(imageMaskLayer: ImageMaskLayer?) {
        setImageMaskLayer(imageMaskLayer, false)
    }

    val imageMaskLayer: ImageMaskLayer?
        get() = layerManager.imageMaskLayer

    /**
     * 设置外部监听回调
     * @param callback
     */
    fun setDavinciCallback(callback: DavinciCallback?) {
        davinciCallback = callback
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateClipRect()
        layerManager.resize(w, h)
    }

    /**
     * With no background, the clip covers the whole view. Example: a 2000x1000 background in a
     * 1000x1000 view gives ratioW 2 and ratioH 1, so ratio is 2. The clip is then 1000x500, offset
     * to (0, 250).
     */
    fun updateClipRect() {
        val bgLayer = imageBgLayer
        if (bgLayer == null) {
            clipRect.set(0, 0, width, height)
            return
        }
        val oriW: Float = bgLayer.width.toFloat()
        val oriH: Float = bgLayer.height.toFloat()
        val ratioW = oriW / width
        val ratioH = oriH / height
        // Dividing by the larger ratio makes the whole background fit inside the view while
        // keeping its aspect ratio.
        val ratio = maxOf(ratioW, ratioH)
        val rawClipW = oriW / ratio
        val rawClipH = oriH / ratio
        clipRect.set(0, 0, rawClipW.toInt(), rawClipH.toInt())
        clipRect.offsetTo(((width - rawClipW) / 2).toInt(), ((height - rawClipH) / 2).toInt())
    }

    override fun redraw() {
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Saving first and restoring to the saved count keeps the clip from affecting any drawing
        // that comes after this.
        tmpCount = canvas.save()
        canvas.clipRect(clipRect)
        drawLayers(canvas)
        canvas.restoreToCount(tmpCount)
    }

    fun drawLayers(canvas: Canvas?) {
        // The non-null assertion means a null canvas throws.
        layerManager.draw(canvas!!)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        dispatchTouchToLayers(event)

        // Every event causes a redraw. Returning true consumes the gesture, so the move and up
        // events keep arriving.
        invalidate()
        return true
    }

    fun dispatchTouchToLayers(event: MotionEvent) {
        layerManager.dispatchTouch(event, event.x, event.y)
    }

    /**
     * Registers the layer and inserts it at index 0. The positional overload also places it.
     */
    fun addLayer(layer: BaseLayer) {
        layerManager.register(layer)
        layerManager.insertLayer(layer, 0)
        invalidate()
    }

    fun addLayer(layer: BaseLayer, newLayerLocationX: Int, newLayerLocationY: Int) {
        layerManager.register(layer)
        // The layer is placed before it is inserted. The coordinates are in view pixels.
        layerManager.placeLayer(layer, newLayerLocationX, newLayerLocationY)
        layerManager.insertLayer(layer, 0)
        invalidate()
    }

    /**
     * Because clipRect is centred in the view, the view's centre is also the centre of the visible
     * background, up to integer rounding.
     */
    fun addLayerToCenter(layer: BaseLayer) {
        // Uses half the view's size in its own coordinates.
        addLayer(layer, width / 2, height / 2)
    }

    /**
     * 保存图片到文件：1. 画layer到新bmp，2. 把新bmp保存到文件
     *
     * @param path 图片保存路径
     * @param showWaterMark  是否显示水印
     *
     * @throws FileNotFoundException 当指定要保存的文件路径 没有创建 或 不可写 时抛出文件异常
     */
    @Throws(FileNotFoundException::class)
    fun export(path: String, showWaterMark: Boolean, waterMarkImgUri: Uri?) {
        // 由于需要绘制全部的，所以需要创建一张新图片
        val overly = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(overly)
        val expBmp: Bitmap
        val bgLayer = imageBgLayer
        if (bgLayer == null) {
            // Overlay drawing is turned off only while the export render runs, and turned back on
            // afterwards.
            layerManager.isOverlayEnable = false
            drawLayers(c)
            layerManager.isOverlayEnable = true
            // Without a background, the export is simply the view-sized render.
            expBmp = overly
        } else {
            // The output takes the background layer's own pixel size, not its on-screen size.
            val expW = bgLayer.width
            val expH = bgLayer.height
            val rc = Rect(0, 0, expW, expH)
            // 截取图片中需要显示的项
            updateClipRect()

            expBmp = Bitmap.createBitmap(expW, expH, Bitmap.Config.ARGB_8888)
            val expC = Canvas(expBmp)
            layerManager.isOverlayEnable = false
            drawLayers(c)
            layerManager.isOverlayEnable = true
            // Copies the visible clip of the view-sized render and scales it to expW x expH. In
            // the earlier example, a 1000x500 clip becomes 2000x1000.
            expC.drawBitmap(overly, clipRect, rc, null)
        }
        // 1. 添加水印
        if (showWaterMark && waterMarkImgUri != null) {
            val expC = Canvas(expBmp)
            // The watermark is decoded with 1000x1000 as sampling bounds. If decoding yields null,
            // no watermark is drawn.
            val waterBmp: Bitmap? = BitmapLoader.decodeSampledBitmap(context, waterMarkImgUri, 1000, 1000)
            if (waterBmp != null) {
                val rcWT = Rect(0, 0, waterBmp.width, waterBmp.height)
                val rcWB = Rect(rcWT)
                // The watermark is anchored to the bottom-right corner at its decoded pixel size,
                // with no scaling.
                rcWB.offsetTo(expBmp.width - waterBmp.width, expBmp.height - waterBmp.height)
                expC.drawBitmap(waterBmp, rcWT, rcWB, null)
            }
        }
        // 2. 保存图片
        FileOutputStream(path).use { os -> expBmp?.compress(Bitmap.CompressFormat.PNG, 100, os) }
        // 3. 回收bmp
        if (expBmp != overly) {
            // When there is no background, expBmp is the same bitmap as overly, so it is recycled
            // only once.
            BitmapRecycler.recycle(overly)
        }
        // Both bitmaps are recycled after writing, so the result exists only in the file.
        BitmapRecycler.recycle(expBmp)
        System.gc()
    }

    val allNormalLayer: ArrayList<BaseLayer>
        get() = layerManager.getAllNormalLayer()

    override fun onEditText(textLayer: TextLayer) {
        davinciCallback?.onEditText(textLayer)
    }

    fun updateCurrTextContent(content: String) {
        // This and the two colour updaters do nothing unless the selected layer is a TextLayer.
        val textLayer = layerManager.selectedLayer as? TextLayer
        if (textLayer == null) {
            return
        }
        textLayer.setContent(content)
        invalidate()
    }

    fun updateCurrTextForegroundColor(color: Int) {
        val textLayer = layerManager.selectedLayer as? TextLayer
        if (textLayer == null) {
            return
        }
        textLayer.setForegroundColor(color)
        invalidate()
    }

    fun updateCurrTextBackgroundColor(color: Int) {
        val textLayer = layerManager.selectedLayer as? TextLayer
        if (textLayer == null) {
            return
        }
        textLayer.setBackgroundColor(color)
        invalidate()
    }

    //<editor-fold desc="撤回重做">
    fun undoLayer() {
        layerManager.undo()
    }

    fun onRemoveImageBgAndMaskLayer() {
        // The manager is updated first. The null setters then reset clipRect to the full view and
        // redraw.
        layerManager.onRemoveImageBgAndMaskLayer()
        setImageBgLayer(null)
        setImageMaskLayer(null)
    }

    override fun onLayerDeleted(layer: BaseLayer) {
        davinciCallback?.onLayerDeleted(layer)
    }

    override fun onLayerUndoChanged(enable: Boolean) {
        davinciCallback?.onLayerUndoChanged(enable)
    }

    fun redoLayer() {
        layerManager.redo()
    }

    override fun onLayerRedoChanged(baseLayer: BaseLayer, enable: Boolean) {
        // Redo on a background or mask layer triggers a clipRect recompute. No invalidate happens
        // here.
        if (baseLayer is ImageBgLayer || baseLayer is ImageMaskLayer) {
            updateClipRect()
        }
        davinciCallback?.onLayerRedoChanged(enable)
    }

    override fun onLayerSelected(oldLayer: BaseLayer?, newLayer: BaseLayer?) {
        davinciCallback?.onLayerSelected(oldLayer, newLayer)
    }

    fun hasTextLayer(): Boolean {
        return layerManager.hasTextLayer()
    }

    fun hasSegmentLayer(): Boolean {
        return layerManager.isHasSegmentLayer
    }

    fun hasImgBgLayer(): Boolean {
        return layerManager.hasImageBgLayer()
    }

    fun onRestoreInstanceStateSerializable(savedInstanceState: Bundle) {
        // Pairs with onSaveInstanceStateSerializable; both pass the Bundle straight to the
        // manager.
        layerManager.restoreState(savedInstanceState)
    }

    fun onSaveInstanceStateSerializable(outState: Bundle) {
        layerManager.saveState(outState)
    }

    fun isTextLayerSelected(): Boolean {
        return layerManager.selectedLayer is TextLayer
    }

    fun textLayerCount(): Int {
        return layerManager.textLayerCount()
    }

    fun removeAllRewardNormalLayer() {
        // 复制一份，遍历时可删除
        val layers = allNormalLayer.toTypedArray()
        for (layer in layers) {
            val bundle = layer.bundle
            when {
                // A layer is removed when its bundle's int under the AD_LOCK name equals
                // biRequired. Bundle.getInt returns 0 for a missing key, so a layer without that
                // key matches only when biRequired is 0.
                bundle.getInt(LockType.AD_LOCK.name) == LockType.AD_LOCK.biRequired -> {
                    layerManager.removeLayer(layer)
                }
            }
        }
    }

    fun addOrReplaceSegmentLayer(layer: SegmentLayer, tag: String) {
        layerManager.addOrReplaceSegmentLayer(layer, tag)
        invalidate()
    }

    fun isSegmentLayerExist(identify: String?): Boolean {
        return layerManager.isSegmentLayerExist(identify)
    }

    //</editor-fold>
    interface DavinciCallback {
        /**
         * onLayerRedoChanged here carries only the flag; the view drops the layer argument it
         * receives.
         */
        fun onLayerDeleted(layer: BaseLayer)
        fun onLayerUndoChanged(enable: Boolean)
        fun onLayerRedoChanged(enable: Boolean)
        fun onLayerSelected(oldLayer: BaseLayer?, newLayer: BaseLayer?)
        fun onEditText(textLayer: TextLayer)
    }
}
