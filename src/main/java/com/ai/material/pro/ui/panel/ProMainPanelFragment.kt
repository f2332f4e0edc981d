/*
 * Hosts the pro editor's main panel, which holds a child effect-category fragment, a child
 * user-input fragment found by tag, and a horizontal list of custom effects behind a header view.
 * Events go outward: list taps and delete taps reach the parent fragment through
 * OnCustomEffectCallback, input edits are relayed to the parent's ModificationListener, and
 * category-panel events go to whichever ProEffectPanelListener was set. The parent drives the list
 * back through the add, remove and select methods, which keep adapter.currSelectedItem and the
 * drawn highlight in step. The parent fragment must implement both callback interfaces, because
 * onAttach casts it to each.
 */
package com.ai.material.pro.ui.panel

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.material.pro.bean.EffectContext
import com.ai.material.pro.bean.EffectWrapper
import com.ai.material.pro.ui.ProBaseFragment
import com.ai.material.pro.ui.ProVideoEditViewModel
import com.ai.material.proeditor.R
import com.ai.material.videoeditor3.ui.UserInputFragment
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.widget.ClickZoomTouchListener
import app.ui.action.ModificationListener

class ProMainPanelFragment: ProBaseFragment() {

    /**
     * Set only through setConfirmEditListener, so category-panel events raised before that call
     * are dropped.
     */
    private var mProEffectPanelListener: ProEffectPanelListener? = null

    private lateinit var effectCateFragment: ProEffectMainFragment

    private var onCustomEffectCallback: OnCustomEffectCallback? = null

    private var onUIChangedListener: ModificationListener? = null

    private lateinit var recyclerView: RecyclerView

    private val proVideoEditViewModel: ProVideoEditViewModel by activityViewModels()

    /**
     * The adapter is created with the fragment, not with its view, so its data outlives a
     * recreated view.
     */
    private val adapter = InputEffectAdapter()

    private val proUserInputFragmentTAG = "user_input_fragment"

    private fun initRecyclerView() {
        // Taps on positions outside the data are ignored, so adapter.data[position] cannot throw.
        adapter.setOnItemClickListener { _, _, position ->
            if (position < 0 || position >= adapter.data.size) {
                return@setOnItemClickListener
            }

            onCustomEffectCallback?.onCustomEffectClick(adapter.data[position])
        }
        // A delete tap only reports the item; the row stays until the parent calls
        // removeCustomEffect.
        adapter.onAdapterItemDeleteListener = object : OnAdapterItemDeleteListener {
            override fun onDelete(ec: EffectContext) {
                onCustomEffectCallback?.onCustomEffectDelete(ec)
            }
        }
    }

    /**
     * Assigned once the fragment is resumed; calling getUserInputData before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var userInputFragment: UserInputFragment

    private fun initUserInputFragment() {
        val videoOptions = proVideoEditViewModel.proVideoOptions
        val childFragmentManager = childFragmentManager
        // The !! throws if no child has this tag or the child is not a UserInputFragment.
        userInputFragment = (childFragmentManager.findFragmentByTag(proUserInputFragmentTAG) as? UserInputFragment)!!
        // The input list, resource path, video input and material info are set before init(), and
        // saved state from the view model is restored only after init() has run.
        userInputFragment.apply {
            setInputList(videoOptions.inputBeanList)
            setInputResourcePath(videoOptions.inputResourcePath)
            setVideoInputBean(videoOptions.videoInputBean)
            setMaterialInfo(videoOptions.materialId, videoOptions.materialName)
            setOnUIChangedListener(object: ModificationListener {
                override fun preChanged() {
                    onUIChangedListener?.preChanged()
                }

                override fun onChanged(modificationCollector: ModificationCollector) {
                    onUIChangedListener?.onChanged(modificationCollector)
                }

                override fun onCancel() {
                    onUIChangedListener?.onCancel()
                }
            })
            init()
            restoreComponentState(proVideoEditViewModel.userInputData)
        }
    }

    fun addCustomEffect(effectContext: EffectContext) {
        // The new item is made the selection before it is added, so its first bind already shows
        // the stroke and delete icon.
        adapter.currSelectedItem = effectContext
        adapter.addData(effectContext)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // These casts throw if there is no parent fragment or if it does not implement the
        // interface.
        onUIChangedListener = parentFragment as ModificationListener
        onCustomEffectCallback = parentFragment as OnCustomEffectCallback
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The category fragment is found by container id in the child fragment manager, so it must
        // already exist in the inflated layout.
        effectCateFragment = childFragmentManager.findFragmentById(R.id.effect_fragment) as ProEffectMainFragment
        effectCateFragment.setListener(object : ProEffectMainFragment.ProEffectCateListener {
            override fun catePanelDidAppear() {
                mProEffectPanelListener?.catePanelDidAppear()
            }

            override fun catePanelDidDisAppear() {
                mProEffectPanelListener?.catePanelDidDisAppear()
            }

            override fun confirmEdit() {
                mProEffectPanelListener?.confirmEdit()
            }
        })
        initRecyclerView()

        // User-input setup waits until the fragment is resumed, and the isInitialized check skips
        // it when the property is already set, for example after the view is created again.
        lifecycleScope.launchWhenResumed {
            if (!this@ProMainPanelFragment::userInputFragment.isInitialized) {
                initUserInputFragment()
            }
        }
    }

    /**
     * Null while no view exists; setPlayButtonState casts it to ImageView.
     */
    val playButton: View?
        get() = view?.findViewById(R.id.playBtn)

    fun onBackPressed() {
        effectCateFragment.onBackPressed()
    }

    fun setConfirmEditListener(l: ProEffectPanelListener) {
        mProEffectPanelListener = l
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflates through the AppServices inflater rather than the inflater passed in.
        val view = AppServices.getInstance().getLayoutInflater(this)
            .inflate(R.layout.material_pro_main_panel_fragment, container, false)
        val headerView = AppServices
            .getInstance()
            .getLayoutInflater(this)
            .inflate(R.layout.material_pro_user_input_header, null)
        // Because the adapter outlives the view, old headers are removed first so a recreated view
        // does not stack a second header; index -1 appends it.
        adapter.removeAllHeaderView()
        adapter.addHeaderView(headerView, -1, LinearLayout.HORIZONTAL)
        // The header layout exists once addHeaderView has run, so the !! holds here.
        adapter.headerLayout!!.gravity = Gravity.CENTER_VERTICAL
        recyclerView = view.findViewById(R.id.recycler_view)
        val linearLayoutManager = LinearLayoutManager(
            inflater.context
        )
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter
        return view
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the detached fragment keeps no reference to its parent.
        onUIChangedListener = null
        onCustomEffectCallback = null
    }

    fun removeCustomEffect(effectContext: EffectContext) {
        // Matching uses EffectContext equality; only the first equal row is removed.
        if (adapter.currSelectedItem == effectContext) {
            adapter.currSelectedItem = null
        }

        val index = adapter.data.indexOfFirst {
            it == effectContext
        }
        if (index >= 0) {
            adapter.remove(index)
        }
    }

    fun setCurrSelectedCustomEffect(context: EffectContext?) {
        // Choosing the current selection again skips all rebinding.
        if (context == adapter.currSelectedItem) {
            return
        }

        // Holds the previous item, not a position; the adapter's overload turns each item into a
        // row. Moving from A to B rebinds A's row and then B's row; with null only the old row is
        // rebound.
        val oldIndex = adapter.currSelectedItem
        adapter.currSelectedItem = context
        adapter.notifyItemChanged(oldIndex)
        adapter.notifyItemChanged(context)
    }

    fun setPlayButtonState(isPlaying: Boolean) {
        if (isPlaying) {
            (playButton as ImageView?)?.apply {
                setImageResource(R.drawable.material_pro_ic_stop)
            }
        } else {
            (playButton as ImageView?)?.apply {
                setImageResource(R.drawable.material_pro_ic_play)
            }
        }
    }

    /**
     * Matches by skyEffectTrackId instead of by equality; if no row has that id, the selection
     * becomes null.
     */
    fun setCurrSelectedCustomEffect(wrapper: EffectWrapper?) {
        val oldIndex = adapter.currSelectedItem
        if (wrapper != null) {
            adapter.currSelectedItem = adapter.data.find {
                it.wrapper.skyEffectTrackId == wrapper.skyEffectTrackId
            }
        } else {
            adapter.currSelectedItem = null
        }

        // Compared after the lookup, so picking the row that is already selected causes no redraw.
        if (oldIndex == adapter.currSelectedItem) {
            return
        }

        adapter.notifyItemChanged(oldIndex)
        adapter.notifyItemChanged(adapter.currSelectedItem)
    }

    fun removeCustomEffect(wrapper: EffectWrapper) {
        // Clears the selection before removing, so no later rebind can highlight a removed item.
        if (adapter.currSelectedItem?.wrapper?.skyEffectTrackId == wrapper.skyEffectTrackId) {
            adapter.currSelectedItem = null
        }

        val index = adapter.data.indexOfFirst {
            it.wrapper.skyEffectTrackId == wrapper.skyEffectTrackId
        }
        if (index >= 0) {
            adapter.remove(index)
        }
    }

    /**
     * Selection is a single item; convert shows the stroke and delete icon only for that item.
     */
    class InputEffectAdapter : BaseQuickAdapter<EffectContext, BaseViewHolder>(R.layout.material_pro_item_custom_effect) {

        var onAdapterItemDeleteListener: OnAdapterItemDeleteListener? = null

        /**
         * One touch listener is shared by every row and applies a 0.9 scale factor.
         */
        private val clickZoomTouchListener = ClickZoomTouchListener(0.9f)

        var currSelectedItem: EffectContext? = null

        override fun convert(helper: BaseViewHolder, item: EffectContext) {
            helper.getView<ImageView>(R.id.image_view)
                .let { imageView ->
                    Glide.with(imageView).load(item.config.item.effImg).into(imageView)
                }

            helper.itemView.setOnTouchListener(clickZoomTouchListener)

            helper.getView<View>(R.id.deleteIv).setOnClickListener {
                onAdapterItemDeleteListener?.onDelete(item)
            }

            // Both visibilities are set on every bind because recycled views keep whatever state
            // they had before.
            if (currSelectedItem == item) {
                helper.setVisible(R.id.strokeView, true)
                helper.setVisible(R.id.deleteIv, true)
            } else {
                helper.setVisible(R.id.strokeView, false)
                helper.setVisible(R.id.deleteIv, false)
            }
        }

        /**
         * Takes an item rather than a position and does nothing for null. The header row is
         * counted before the data, so with one header, data index 2 is refreshed as row 3.
         */
        fun notifyItemChanged(context: EffectContext?) {
            context?.apply {
                val index = data.indexOfFirst {
                    it == context
                }
                notifyItemChanged(index + headerLayoutCount)
            }
        }
    }

    fun getUserInputData(): Bundle? {
        // A new Bundle is filled on each call and returned.
        val bundle = Bundle()
        userInputFragment.saveComponentState(bundle)
        return bundle
    }

    /**
     * Raised by the adapter's delete button and forwarded to
     * OnCustomEffectCallback.onCustomEffectDelete.
     */
    interface OnAdapterItemDeleteListener {
        fun onDelete(effectContext: EffectContext)
    }

    /**
     * Implemented by the parent fragment and bound in onAttach.
     */
    interface OnCustomEffectCallback {
        fun onCustomEffectClick(effectContext: EffectContext)
        fun onCustomEffectDelete(effectContext: EffectContext)
    }

    /**
     * Receives the category fragment's appear, disappear and confirm events relayed by this
     * fragment.
     */
    interface ProEffectPanelListener {
        fun catePanelDidAppear()
        fun catePanelDidDisAppear()
        fun confirmEdit()
    }

}
