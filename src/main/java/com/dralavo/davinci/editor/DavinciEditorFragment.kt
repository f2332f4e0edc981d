/*
 * Hosts a layered image editor: a canvas view that holds layers, plus three child panels for
 * backgrounds, stickers and text that share one container, with only one panel shown at a time.
 * Panel and canvas events arrive through the implemented callback interfaces and become layer
 * changes on the canvas, while the host activity is told about exports, segment actions and text
 * editing through Callback2. The chosen background path, mask path, lock value and the last
 * background and sticker ids are kept in fields and saved in the instance state. After the
 * fragment is recreated, setupCanvas uses them to rebuild the background once the canvas has a
 * size. Export first checks every layer's stored lock value and may route through a reward-ad
 * dialog before writing the result file.
 */
package com.dralavo.davinci.editor

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.lifecycleScope
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.layers.BaseLayer
import com.dralavo.davinci.editor.layers.LayerFactory
import com.dralavo.davinci.editor.layers.SegmentLayer
import com.dralavo.davinci.editor.layers.TextLayer
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.editor.module.bean.LockType
import com.dralavo.davinci.editor.module.bean.StickerItem
import com.dralavo.davinci.util.CachePaths
import com.dralavo.davinci.util.DeBitmapLoader
import com.dralavo.davinci.util.EventForwarder
import com.dralavo.davinci.widget.DavinciView
import com.dralavo.davinci.widget.dialog.RewardAdTipDialog
import java.io.File
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Must be attached to a host that implements Callback2, otherwise onAttach throws.
 */
class DavinciEditorFragment : DeBaseFragment(),
    DavinciView.DavinciCallback,
    StickerMainFragment.OnStickerActionListener,
    BgMainFragment.Callback2,
    TextMainFragment.TextEditCallback {

    /**
     * Host-facing events, called only while attached, because callback is set in onAttach and
     * cleared in onDetach.
     */
    interface Callback2 {
        /**
         * 当导出图片成功回调
         */
        fun onExportSuccess(filePath: String)

        /**
         * 点击添加分割items
         */
        fun onAddSegmentClicked()

        /**
         * 选择一个 segment id
         */
        fun onSegmentSelected(segmentId: String?)

        /*
         * 编辑文字
         */
        fun onTextEditStart()

        /**
         * 移除 segment id
         */
        fun onSegmentLayerRemoved(segmentId: String)
    }

    /**
     * Null before onAttach and after onDetach, so every use goes through a safe call and becomes a
     * no-op while detached.
     */
    private var callback: Callback2? = null
    /**
     * 当前的背景ID
     */
    private var bgId: String? = null
    /**
     * 当前的贴纸ID
     */
    private var stickerId: String? = null
    /**
     * 当前的背景路径
     */
    private var bgPath: String? = null
    /**
     * 当前背景锁定的类型
     */
    private var biRequired: Int = LockType.NONE.biRequired
    /**
     * 当前的蒙版路径
     */
    private var maskBgPath: String? = null
    /**
     * 当前界面使用的 application context
     */
    private lateinit var appContext: Context

    // 使用 by lazy 得到BgMainFragment的对象
    private val bgMainFragment: BgMainFragment by lazy {
        // Reuses a child already registered under the tag, for example one the child manager
        // restored after recreation, so showFragment does not add a second copy.
        childFragmentManager.findFragmentByTag(FragmentTags.BgMainFragment) as? BgMainFragment
                ?: BgMainFragment.newInstance()
    }

    // 使用 by lazy 得到 StickerMainFragment对象
    private val stickerMainFragment: StickerMainFragment by lazy {
        // Same lookup-then-create rule as bgMainFragment, keyed by its own tag.
        childFragmentManager.findFragmentByTag(FragmentTags.StickerMainFragment) as? StickerMainFragment
                ?: StickerMainFragment.createInstance()
    }

    // 使用 by lazy 得到 TextMainFragment对象
    private val textMainFragment: TextMainFragment by lazy {
        // Same lookup-then-create rule, keyed by the text tag.
        childFragmentManager.findFragmentByTag(FragmentTags.TextMainFragment) as? TextMainFragment
                ?: TextMainFragment.create()
    }


    /**
     * Puts a segment image from path on the canvas under tag, centers it and selects it; the host
     * calls this after onAddSegmentClicked.
     */
    fun addOrReplaceSegment(path: String, tag: String) {
        val replaceSegmentBtn = view?.findViewById<View>(R.id.replaceSegmentBtn) as TextView
        if (replaceSegmentBtn.visibility == View.VISIBLE) {
            replaceSegmentBtn.visibility = View.GONE
        }

        val movePortrait: View = view?.findViewById<ImageView>(R.id.segmentPortrait)!!
        if (movePortrait.visibility == View.VISIBLE) {
            movePortrait.visibility = View.GONE
        }

        val editPanelLayout = view?.findViewById<View>(R.id.editPanelLayout) as FrameLayout
        // The panel starts INVISIBLE from setupCanvas, so the first segment reveals it and tells
        // the background panel its adapter can be used; later calls skip this.
        if (editPanelLayout.visibility != View.VISIBLE) {
            editPanelLayout.visibility = View.VISIBLE
            bgMainFragment.markAdapterReady()
        }

        // Wrapped so it can run either now or after the first layout, since centering needs the
        // canvas size.
        val action = object : () -> Unit {
            override fun invoke() {
                val segmentLayer = LayerFactory.createSegmentLayer(
                    context = appContext,
                    filePath = path
                )

                val davinciView = view?.findViewById<DavinciView>(R.id.davinciView)!!
                // Centers on the view, e.g. a 1080 x 1920 canvas gives centerX 540 and centerY
                // 960.
                segmentLayer.centerX = davinciView.width / 2f
                segmentLayer.centerY = davinciView.height / 2f

                davinciView.addOrReplaceSegmentLayer(segmentLayer, tag)
                davinciView.setSelectedLayer(segmentLayer)
            }
        }
        val davinciView = view?.findViewById<DavinciView>(R.id.davinciView)!!
        // A width of 0 means the canvas has not been measured yet, so the action waits for its
        // first pre-draw pass instead of centering at (0, 0).
        if (davinciView.width == 0) {
            OneShotPreDrawListener.add(davinciView) { action() }
        } else {
            action()
        }
    }

    private fun onDoneClicked() {
        // Either lock check being true routes through the ad dialog; otherwise the image is
        // exported directly.
        if (hasAdLockedBgLayer() || hasAdLockedLayer()) {
            showAdDialog()
        } else {
            realExport()
        }
    }

    /**
     * 显示广告需要锁定的对话框，提供用户可以点击广告来观看视频，或者移除
     */
    private fun showAdDialog() {
        // The first action removes locked content so the user can carry on; the second runs the ad
        // and exports only from the ad's completion callback.
        val dialog = RewardAdTipDialog(
            requireContext(),
            {
                // 移除广告背景
                if (hasAdLockedBgLayer()) {
                    // Clearing goes through the background panel rather than applyBackground, so
                    // the panel handles its own state for the clear.
                    bgMainFragment.onClearBg()
                }
                // 移除普通图层
                if (hasAdLockedLayer()) {
                    lifecycleScope.launch {
                        view?.findViewById<DavinciView>(R.id.davinciView)!!
                            .removeAllRewardNormalLayer()
                    }
                }

            },
            { // 广告回调
                // When the registry returns no ad object, the safe call does nothing and no export
                // starts.
                DavinciRegistry.getAd()?.executeWithCallback(
                    requireActivity()
                ) { realExport() }
            })
        dialog.show()
    }

    /**
     * 导出图片
     */
    private fun realExport() {
        // Writes to the path returned by CachePaths; the same string goes to onExportSuccess on
        // success.
        val resultFile = CachePaths.getResultImagePath(appContext)
        val davinciView = view?.findViewById<DavinciView>(R.id.davinciView)!!
        // remove selection outline to get a clean one
        davinciView.setSelectedLayer(null)
        davinciView.invalidate()

        showProgressDialog(getString(R.string.de_export_image))
        // The progress dialog is shown before the coroutine starts, and hideProgressDialog runs on
        // the main dispatcher whether export succeeds or fails.
        lifecycleScope.launch(Dispatchers.Main) {

            // Export begins at least 500 ms after the deselect and invalidate above.
            delay(500)

            val useWatermark = DavinciRegistry.getOption()?.useWatermark ?: false
            val watermarkUri = DavinciRegistry.getOption()?.watermarkUri
            // Any exception thrown while parsing leaves watermark null, and that null is passed on
            // to export.
            val watermark = try {
                Uri.parse(watermarkUri)
            } catch (e: Exception) {
                null
            }

            // Export runs on the IO dispatcher; any exception it throws turns into false and the
            // error toast instead of a crash.
            val exportSuccess = withContext(Dispatchers.IO) {
                try {
                    view?.findViewById<DavinciView>(R.id.davinciView)!!.export(
                        resultFile,
                        useWatermark,
                        watermark
                    )
                    true
                } catch (e: Exception) {
                    false
                }
            }

            hideProgressDialog()
            if (exportSuccess) {
                callback?.onExportSuccess(resultFile)
            } else {
                Toast.makeText(
                    appContext, R.string.de_pic_export_error,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * A cropped image becomes the background with no mask and the NONE lock value; bgId keeps its
     * previous value.
     */
    override fun onImageCropped(imagePath: String) {
        applyBackground(imagePath, null, LockType.NONE.biRequired)
    }

    /**
     * Removes both the image background and the mask from the canvas and forgets their paths, so
     * setupCanvas will not restore them; biRequired and bgId are left as they are.
     */
    override fun onPickerClosed() {
        view?.findViewById<DavinciView>(R.id.davinciView)!!.onRemoveImageBgAndMaskLayer()
        bgPath = null
        maskBgPath = null
    }

    /**
     * A null path is ignored; a picked image gets no lock value in its bundle.
     */
    override fun onImagePicked(imagePath: String?) {
        imagePath?.let {
            val davinciView = view?.findViewById<DavinciView>(R.id.davinciView)!!
            davinciView.addLayerToCenter(
                LayerFactory.createImageLayer(
                    context = appContext,
                    filePath = it
                )
            )
        }
    }

    override fun onBgColorChanged(color: Int) {
        view?.findViewById<DavinciView>(R.id.davinciView)!!.updateCurrTextBackgroundColor(
            color
        )
    }

    override fun onTextColorChanged(color: Int) {
        view?.findViewById<DavinciView>(R.id.davinciView)!!.updateCurrTextForegroundColor(
            color
        )
    }

    override fun onTextChanged(text: String) {
        view?.findViewById<DavinciView>(R.id.davinciView)!!.updateCurrTextContent(text)
    }

    /**
     * isSelected drives the button's look; it does not enable or disable clicks.
     */
    override fun onLayerUndoChanged(undoable: Boolean) {
        (view?.findViewById<ImageView>(R.id.undoBtn))!!.isSelected = undoable
    }

    override fun onLayerRedoChanged(redoable: Boolean) {
        (view?.findViewById<ImageView>(R.id.redoBtn))!!.isSelected = redoable
    }

    /**
     * @return true， 有需要广告锁定的背景
     */
    private fun hasAdLockedBgLayer(): Boolean {
        // Reads only the background layer's bundle, not the mask's, even though applyBackground
        // writes the lock value to both.
        val davinciView = view?.findViewById<DavinciView>(R.id.davinciView)!!
        if (davinciView.hasImgBgLayer()) {
            val imageBgLayer = davinciView.imageBgLayer
            val bundle = imageBgLayer!!.bundle
            // Bundle.getInt returns 0 for a missing key, so a layer whose bundle lacks the key is
            // compared as 0.
            if (bundle.getInt(LockType.AD_LOCK.name) == LockType.AD_LOCK.biRequired) {
                return true
            }
        }
        return false
    }

    /**
     * @return true， 有需要广告锁定的贴图
     */
    private fun hasAdLockedLayer(): Boolean {
        // Stops at the first normal layer whose stored value equals the AD_LOCK value, e.g.
        // stickers added through onStickerImageReady.
        val davinciView = view?.findViewById<DavinciView>(R.id.davinciView)
        val allNormalLayer = davinciView!!.allNormalLayer
        for (baseLayer in allNormalLayer) {
            val bundle = baseLayer.bundle
            if (bundle.getInt(LockType.AD_LOCK.name) == LockType.AD_LOCK.biRequired) {
                return true
            }
        }
        return false
    }

    /**
     * Builds the base canvas once the view has a size: a blank layer exactly as large as the view,
     * then any background kept in the fields, such as values restored in onCreate.
     */
    private fun setupCanvas() {
        val davinciView = view?.findViewById<DavinciView>(R.id.davinciView)!!
        OneShotPreDrawListener.add(davinciView) {
            davinciView.addLayer(
                LayerFactory.createBlankLayer(
                    context = appContext,
                    containerWidth = davinciView.width,
                    containerHeight = davinciView.height,
                    newLayerWidth = davinciView.width,
                    newLayerHeight = davinciView.height
                )
            )
            // Passes the stored mask and lock value so a restored background keeps the same lock
            // marking it had before.
            bgPath?.let { applyBackground(it, maskBgPath, biRequired) }
        }

        // Hidden until addOrReplaceSegment makes it visible; INVISIBLE still lets the container be
        // laid out.
        view?.findViewById<FrameLayout>(R.id.editPanelLayout)!!.visibility = View.INVISIBLE
    }

    private fun initListeners() {
        view?.findViewById<ImageView>(R.id.backBtn)!!.setOnClickListener {
            activity?.onBackPressed()
        }

        view?.findViewById<ImageView>(R.id.undoBtn)!!.setOnClickListener {
            view?.findViewById<DavinciView>(R.id.davinciView)!!.undoLayer()
            EventForwarder.onEvent("DavinciEditUndoClick")
        }

        view?.findViewById<ImageView>(R.id.redoBtn)!!.setOnClickListener {
            view?.findViewById<DavinciView>(R.id.davinciView)!!.redoLayer()
            EventForwarder.onEvent("DavinciEditRedoClick")
        }

        view?.findViewById<ImageView>(R.id.addSegmentItemBtn)!!.setOnClickListener {
            callback?.onAddSegmentClicked()
            EventForwarder.onEvent("DavinciSegmentAddBtnClick")
        }

        // onDoneClicked runs first, and the analytics events below are logged whether it exports
        // directly or shows the ad dialog.
        view?.findViewById<TextView>(R.id.doneBtn)!!.setOnClickListener {
            onDoneClicked()
            bgId?.let {
                EventForwarder.logEvent("DavinciBgSelectClick", it)
            }
            stickerId?.let {
                EventForwarder.logEvent("DavinciStickerSelectClick", it)
            }
            EventForwarder.logEvent(
                "DavinciTextLayerCount",
                view?.findViewById<DavinciView>(R.id.davinciView)!!
                    .textLayerCount()
                    .toString()
            )
            // Null ids are sent as empty strings because the parameters are non-null.
            EventForwarder.logEventWithParams(
                "DavinciEditCompleteClick",
                bgId ?: "",
                stickerId ?: ""
            )
        }

        view?.findViewById<TextView>(R.id.replaceSegmentBtn)!!.setOnClickListener {
            callback?.onAddSegmentClicked()
            EventForwarder.onEvent("DavinciSegmentAddBtnClick")
        }

        // Registers this fragment for layer selection, deletion and undo/redo state events from
        // the canvas.
        view?.findViewById<DavinciView>(R.id.davinciView)!!.setDavinciCallback(this)
    }

    /**
     * 选择一个背景
     */
    override fun onBackgroundChosen(item: BgItem, fileDir: File, fileBlur: File?) {
        // Panel callbacks can arrive after detachment; those are dropped so the fields and view
        // are not touched.
        if (!isAdded) return
        bgPath = fileDir.absolutePath
        biRequired = item.biRequired
        maskBgPath = fileBlur?.absolutePath
        bgId = item.id
        applyBackground(fileDir.absolutePath, fileBlur?.absolutePath, item.biRequired)
    }

    /**
     * 选择一张文字进行编辑
     */
    override fun onEditText(textLayer: TextLayer) {
        // The host is notified before the panel switches, then the panel gets the layer's text and
        // colors and opens input with the current text.
        callback?.onTextEditStart()
        showTextFragment()
        textMainFragment!!.hideAddTextLayout()
        textMainFragment!!.applyText(
            text = textLayer.text,
            bgColor = textLayer.bgColor,
            textColor = textLayer.textColor,
        )
        textMainFragment!!.openTextInput(textLayer.text)
    }


    /**
     * 选择一张贴图后回调
     */
    override fun onStickerImageReady(item: StickerItem, imageFile: File) {
        // The item's biRequired is stored under the AD_LOCK key, which hasAdLockedLayer later
        // reads to decide whether the ad dialog is needed.
        if (!isAdded) return
        val location = view?.findViewById<DavinciView>(R.id.davinciView)!!.getNewLayerLocation()
        val layer = LayerFactory.createImageLayer(
            context = appContext, filePath = imageFile.absolutePath
        )
        layer.bundle.putInt(LockType.AD_LOCK.name, item.biRequired)
        view?.findViewById<DavinciView>(R.id.davinciView)!!.addLayer(
            layer,
            location.x, location.y
        )
        view?.findViewById<DavinciView>(R.id.davinciView)!!.setSelectedLayer(layer)

        // 保存
        this.stickerId = item.id
    }

    /**
     * 添加文字后回调
     */
    override fun onTextAdded(text: String, fgColor: Int, bgColor: Int) {
        // Places the new layer where the canvas suggests, selects it and hides the add-text form
        // so the panel shows editing instead.
        val davinciView = view?.findViewById<DavinciView>(R.id.davinciView)
        val location = davinciView!!.getNewLayerLocation()
        val layer = LayerFactory.createTextLayer(
            context = appContext,
            texStr = text,
            fillBackgroundColor = bgColor,
            fillForegroundColor = fgColor,
            centerX = location.x,
            centerY = location.y
        )
        view?.findViewById<DavinciView>(R.id.davinciView)!!.addLayer(layer)
        view?.findViewById<DavinciView>(R.id.davinciView)!!.setSelectedLayer(layer)
        textMainFragment!!.hideAddTextLayout()
    }

    /**
     * 记录并更新背景显示
     */
    private fun applyBackground(bgPath: String?, bgMaskPath: String?, lockRequired: Int) {
        // Updates the fields first, so a later save or setupCanvas rebuilds exactly this
        // background; passing null clears the matching layer instead.
        this.bgPath = bgPath
        this.maskBgPath = bgMaskPath
        this.biRequired = lockRequired
        if (bgPath == null) {
            view?.findViewById<DavinciView>(R.id.davinciView)!!.setImageBgLayer(null)
        } else {
            val davinciView = view?.findViewById<DavinciView>(R.id.davinciView)
            // Sized from the canvas's current width and height, so calling this before layout
            // would use 0 x 0; setupCanvas waits for pre-draw for this reason.
            val layer = LayerFactory.createImageBgLayer(
                context = appContext,
                filePath = bgPath,
                containerWidth = davinciView!!.width,
                containerHeight = davinciView.height
            )
            layer.bundle.putInt(LockType.AD_LOCK.name, lockRequired)
            view?.findViewById<DavinciView>(R.id.davinciView)!!.setImageBgLayer(layer)
        }

        // The mask is handled separately, so a background can exist without a mask, as
        // onImageCropped does.
        if (bgMaskPath == null) {
            view?.findViewById<DavinciView>(R.id.davinciView)!!.setImageMaskLayer(null)
        } else {
            val davinciView = view?.findViewById<DavinciView>(R.id.davinciView)
            val layer = LayerFactory.createImageMaskLayer(
                context = appContext,
                filePath = bgMaskPath,
                containerWidth = davinciView!!.width,
                containerHeight = davinciView.height
            )
            layer.bundle.putInt(LockType.AD_LOCK.name, lockRequired)
            view?.findViewById<DavinciView>(R.id.davinciView)!!.setImageMaskLayer(layer)
        }
    }

    /**
     * 显示背景列表界面
     */
    fun showBgFragment() {
        showFragment(FragmentTags.BgMainFragment)
    }

    /**
     * 显示贴纸列表界面
     */
    fun showStickerFragment() {
        showFragment(FragmentTags.StickerMainFragment)
    }

    /**
     * 显示文字处理界面
     */
    fun showTextFragment() {
        showFragment(FragmentTags.TextMainFragment)
        // An already selected text layer means the panel should show editing rather than the
        // add-text form.
        val davinciView = view?.findViewById<DavinciView>(R.id.davinciView)
        if (davinciView!!.isTextLayerSelected()) textMainFragment!!.hideAddTextLayout() else textMainFragment!!.showAddTextLayout()
    }

    /**
     * 切换显示一个Fragment
     */
    private fun showFragment(fragmentTag: String) {
        // Transactions are skipped while the fragment is not added to an activity.
        if (!isAdded) return
        val transaction = childFragmentManager.beginTransaction()

        // Each call makes sure all three panels are in the container, then shows only the
        // requested one, so switching never adds a duplicate panel.
        if (!childFragmentManager.fragments.contains(bgMainFragment)) {
            transaction.add(R.id.editPanelLayout, bgMainFragment, FragmentTags.BgMainFragment)
        }
        if (!childFragmentManager.fragments.contains(stickerMainFragment)) {
            transaction.add(R.id.editPanelLayout, stickerMainFragment, FragmentTags.StickerMainFragment)
        }
        if (!childFragmentManager.fragments.contains(textMainFragment)) {
            transaction.add(R.id.editPanelLayout, textMainFragment, FragmentTags.TextMainFragment)
        }

        when (fragmentTag) {
            FragmentTags.BgMainFragment -> {
                transaction.hide(stickerMainFragment).hide(textMainFragment)
                transaction.show(bgMainFragment)
                bgMainFragment
            }
            FragmentTags.StickerMainFragment -> {
                transaction.hide(bgMainFragment).hide(textMainFragment)
                transaction.show(stickerMainFragment)
                stickerMainFragment
            }
            FragmentTags.TextMainFragment -> {
                transaction.hide(bgMainFragment).hide(stickerMainFragment)
                transaction.show(textMainFragment)
                textMainFragment
            }
        }
        // Allowing state loss lets the switch commit even after the state is saved; such a switch
        // may not survive recreation.
        transaction.commitAllowingStateLoss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The application context outlives this fragment, and it is used for layer creation and
        // toasts, including inside the export coroutine.
        appContext = context.applicationContext
        if (context is Callback2) {
            callback = context
        } else {
            throw RuntimeException("$context must implement ${Callback2::class.java}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the values saved in onSaveInstanceState; the view-side restore happens later in
        // onViewCreated, and setupCanvas reapplies the background.
        if (savedInstanceState != null) {
            bgId = savedInstanceState.getString(KEY_CURR_BG_ID)
            stickerId = savedInstanceState.getString(KEY_CURR_STICKER_ID)
            bgPath = savedInstanceState.getString(KEY_CURR_BG_PATH)
            // getInt falls back to 0 when the key is absent.
            biRequired = savedInstanceState.getInt(KEY_CURR_BG_BIREQUIRED)
            maskBgPath = savedInstanceState.getString(KEY_CURR_MASK_BG_PATH)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.de_fragment_davinci_editor, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        DeBitmapLoader.moveLoadingToFinished()
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    /**
     * Layer removed, notifies the callback when no layer of the segment is left
     */
    override fun onLayerDeleted(layer: BaseLayer) {
        if (layer is SegmentLayer) {
            layer.segmentId?.let {
                // Notifies the host only when no other layer with the same segment id is left on
                // the canvas.
                if (!view?.findViewById<DavinciView>(R.id.davinciView)!!.isSegmentLayerExist(it)) {
                    callback?.onSegmentLayerRemoved(it)
                }
            }
        }
    }

    /**
     * Selected layer changed, lets toggling buttons
     */
    override fun onLayerSelected(cursorLayer: BaseLayer?, lastSelected: BaseLayer?) {
        // Keeps the text panel in step with the selection: a text layer loads its content and
        // colors, anything else shows the add-text form.
        if (cursorLayer is TextLayer) {
            textMainFragment!!.hideAddTextLayout()
            textMainFragment!!.applyText(
                cursorLayer.text,
                cursorLayer.bgColor,
                cursorLayer.textColor
            )
        } else {
            textMainFragment!!.showAddTextLayout()
        }

        // Any non-segment selection, including null, is reported as no segment selected.
        if (cursorLayer is SegmentLayer) {
            callback?.onSegmentSelected(cursorLayer.segmentId)
        } else callback?.onSegmentSelected(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The canvas saves its own layer state into the same bundle, next to the editor fields
        // below.
        view?.findViewById<DavinciView>(R.id.davinciView)?.onSaveInstanceStateSerializable(outState)
        outState.putString(KEY_CURR_BG_ID, bgId)
        outState.putString(KEY_CURR_STICKER_ID, stickerId)
        outState.putString(KEY_CURR_BG_PATH, bgPath)
        outState.putInt(KEY_CURR_BG_BIREQUIRED, biRequired)
        outState.putString(KEY_CURR_MASK_BG_PATH, maskBgPath)
    }

    /**
     * Do the actual job here, the fragment view is fully created
     *
     * @param view               the view
     * @param savedInstanceState saved instance state
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        System.gc()

        // Order matters: canvas layers are restored before listeners are attached and before
        // setupCanvas adds the blank base layer and background.
        if (savedInstanceState !== null) {
            view.findViewById<DavinciView>(R.id.davinciView)
                .onRestoreInstanceStateSerializable(savedInstanceState)
        }
        initListeners()
        setupCanvas()
        showFragment(FragmentTags.BgMainFragment)
    }

    /**
     * These strings are used both when adding the panels and when the lazy properties look them
     * up, so they must stay identical.
     */
    private object FragmentTags {
        const val BgMainFragment = "BgMainFragment"
        const val StickerMainFragment = "StickerMainFragment"
        const val TextMainFragment = "TextMainFragment"
    }

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; changing one breaks restoring state
     * saved under the old key.
     */
    companion object {
        internal const val KEY_CURR_BG_ID = "key_curr_bg_id"
        internal const val KEY_CURR_STICKER_ID = "key_curr_sticker_id"
        internal const val KEY_CURR_BG_PATH = "key_curr_bg_path"
        internal const val KEY_CURR_BG_BIREQUIRED = "key_curr_bg_bi_required"
        internal const val KEY_CURR_MASK_BG_PATH = "key_curr_mask_bg_path"

        @JvmStatic
        fun newInstance(): DavinciEditorFragment = DavinciEditorFragment()
    }
}
