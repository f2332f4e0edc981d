/*
 * Hosts a TMAdjustView and pairs each EffectWrapper with the AdjustLayer drawn for it, turning
 * gestures on layers back into Listener callbacks about their wrappers. Layers are placed inside
 * an edit rect, the largest rectangle with the video's aspect ratio that fits the view, centred in
 * it. Effects added before both the video size is known and the view has been laid out wait in
 * pendingQueue. setVideoSize and a one-shot layout listener both call calcEditRect, so whichever
 * of the two comes last releases the queue. addEffect, removeEffect and selectEffect dereference
 * view!!, so they need the view to exist.
 */
package com.dralavo.templatemaker.ui.editpanel.adjust

import android.app.Application
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dralavo.log.Logger2
import com.dralavo.templatemaker.R
import com.dralavo.templatemaker.bean.EffectWrapper
import com.dralavo.templatemaker.ui.editpanel.adjust.widget.AdjustLayer
import com.dralavo.templatemaker.ui.editpanel.adjust.widget.AdjustLayerFactory
import com.dralavo.templatemaker.ui.editpanel.adjust.widget.ImageLayer
import com.dralavo.templatemaker.ui.editpanel.adjust.widget.OnLayerChangedListener
import com.dralavo.templatemaker.ui.editpanel.adjust.widget.TMAdjustView
import com.dralavo.templatemaker.ui.editpanel.adjust.widget.TransformLayer
import annotations.ExposedApi
import java.util.LinkedList

class TmEditAdjustFragment : Fragment(), OnLayerChangedListener {

    companion object {
        @ExposedApi
        @JvmStatic
        fun newInstance(): TmEditAdjustFragment {
            return TmEditAdjustFragment()
        }
    }

    interface Listener {
        fun onEffectDeselected(effectWrapper: EffectWrapper?)
        fun onEffectSelected(effectWrapper: EffectWrapper)
        fun onEffectMoved(effectWrapper: EffectWrapper)
        fun onEffectTransformed(effectWrapper: EffectWrapper)
        fun onEffectReleased(effectWrapper: EffectWrapper)
        fun onEffectDragged(effectWrapper: EffectWrapper)
    }

    /**
     * Holds the arguments of an addEffect call that is deferred until the edit rect is ready.
     */
    private class PendingEffect(val effectWrapper: EffectWrapper, val mode: Int)

    var listener: Listener? = null

    private lateinit var appContext: Application

    private val effectList = ArrayList<EffectWrapper>()

    /**
     * Keyed by wrapper, so going from a layer back to its wrapper needs the linear scan in
     * findWrapperByLayer.
     */
    private val effectMap = HashMap<EffectWrapper, AdjustLayer>()

    private val editRect = Rect()

    /**
     * Set only by calcEditRect and handleWaitingList and never cleared, so a later resize does not
     * re-queue effects.
     */
    private var editRectReady = false

    private val pendingQueue = LinkedList<PendingEffect>()

    /**
     * If the view is not laid out yet, calcEditRect only logs, and the layout listener tries again
     * later.
     */
    fun setVideoSize(videoWidth: Int, videoHeight: Int) {
        this.videoWidth = videoWidth
        this.videoHeight = videoHeight
        calcEditRect()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appContext = context!!.applicationContext as Application
    }

    private var videoWidth = 0
    private var videoHeight = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tm_edit_adjust, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TMAdjustView>(R.id.adjustView).let {
            it.setOnLayerChangedListener(this)
            it.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // The listener removes itself, so only the first layout computes the rect.
                    // Later size changes only recompute it through setVideoSize.
                    v.removeOnLayoutChangeListener(this)
                    calcEditRect()
                }
            })
        }
    }

    fun removeEffect(effectWrapper: EffectWrapper) {
        effectList.remove(effectWrapper)
        // Only a mapped wrapper has a layer to remove from the view. A wrapper still waiting in
        // pendingQueue is left there.
        effectMap.remove(effectWrapper)?.let {
            view!!.findViewById<TMAdjustView>(R.id.adjustView)
                .removeLayer(it)
        }
    }

    fun getSelectedWrapper(): EffectWrapper? {
        val view = this.view?.findViewById<TMAdjustView>(R.id.adjustView)
        val layer = view?.selectedLayer

        return if (layer != null) {
            findWrapperByLayer(layer)
        } else {
            null
        }
    }

    fun selectEffect(wrapper: EffectWrapper?) {
        // Uses let rather than ?.let, so a null or unknown wrapper passes null to
        // setSelectedLayer.
        effectMap[wrapper].let {
            view!!.findViewById<TMAdjustView>(R.id.adjustView)
                .setSelectedLayer(it)
        }
    }

    fun addEffect(effectWrapper: EffectWrapper, mode: Int) {
        // Until the edit rect is known, effects are queued and added later
        if (!editRectReady) {
            // offer appends, so queued effects are added later in call order.
            synchronized(pendingQueue) {
                pendingQueue.offer(PendingEffect(effectWrapper, mode))
            }
            return
        }
        effectList.add(effectWrapper)
        // Mode 2 builds an inner layer, mode 0 an outer layer, and any other value a plain layer.
        // All three get the current editRect and video size.
        val layer = when (mode) {
            2 -> AdjustLayerFactory.createInnerLayer(appContext, effectWrapper, editRect, videoWidth, videoHeight)
            0 -> AdjustLayerFactory.createOuterLayer(appContext, effectWrapper, editRect, videoWidth, videoHeight)
            else -> AdjustLayerFactory.createLayer(appContext, effectWrapper, editRect, videoWidth, videoHeight)
        }

        effectMap[effectWrapper] = layer

        // The newly added layer also becomes the selected layer.
        view!!.findViewById<TMAdjustView>(R.id.adjustView).let {
            it.addLayer(layer)
            it.setSelectedLayer(layer)
        }
    }

    private fun findWrapperByLayer(anyLayer: AdjustLayer): EffectWrapper? {
        var wrapper: EffectWrapper? = null
        // Returns the first wrapper whose layer equals the argument, or null when the layer is not
        // mapped.
        loop@ for ((key, value) in effectMap) {
            if (value == anyLayer) {
                wrapper = key
                break@loop
            }
        }
        return wrapper
    }

    override fun onLayerTapped(layer: AdjustLayer) {
        findWrapperByLayer(layer)?.let {
            listener?.onEffectSelected(it)
        }
    }

    override fun onLayerSelected(layer: AdjustLayer?) {
        // A null layer means the selection was cleared, so the deselect callback gets null.
        if (layer == null) {
            listener?.onEffectDeselected(null)
            return
        }
        findWrapperByLayer(layer)?.let {
            listener?.onEffectSelected(it)
        }
    }

    override fun onLayerDoubleTapped(layer: AdjustLayer) {
        // A double tap is reported as a move.
        findWrapperByLayer(layer)?.let {
            listener?.onEffectMoved(it)
        }
    }

    override fun onLayerDragged(layer: AdjustLayer) {
        findWrapperByLayer(layer)?.let {
            listener?.onEffectDragged(it)
        }
    }

    override fun onLayerTransformed(layer: AdjustLayer) {
        var wrapper: EffectWrapper?
        wrapper = findWrapperByLayer(layer)
        if (wrapper != null) {
            // The layer's geometry is written back into the wrapper's transform infos before
            // listeners hear of it. The TransformLayer branch checks only outerTransformInfo,
            // while the ImageLayer branch needs both. The listener is notified even when neither
            // branch applies.
            if (layer is TransformLayer && wrapper.outerTransformInfo != null) {
                AdjustLayerFactory.updateTransformInfo(wrapper.outerTransformInfo!!, wrapper.innerTransformInfo!!, layer, editRect, videoWidth, videoHeight)
            } else if (layer is ImageLayer && wrapper.outerTransformInfo != null && wrapper.innerTransformInfo != null) {
                AdjustLayerFactory.updateTransformInfo(wrapper.outerTransformInfo!!, wrapper.innerTransformInfo!!, layer, editRect, videoWidth, videoHeight)
            }
            listener?.onEffectTransformed(wrapper)
        }
    }

    override fun onLayerReleased(layer: AdjustLayer) {
        findWrapperByLayer(layer)?.let {
            listener?.onEffectReleased(it)
        }
    }

    fun calcEditRect() {
        if (videoWidth > 0 && videoHeight > 0) {
            view?.findViewById<TMAdjustView>(R.id.adjustView)?.let {
                if (it.width > 0 && it.height > 0) {
                    // For example, a 1080x1600 view and 1920x1080 video give scales 0.5625 and
                    // about 1.48. The smaller one is used, giving a 1080x607 rect offset to (0,
                    // 497).
                    val wantScale =
                        Math.min(1.0f * it.width / videoWidth, 1.0f * it.height / videoHeight)
                    editRect.set(0, 0, (videoWidth * wantScale).toInt(), (videoHeight * wantScale).toInt())
                    editRect.offsetTo(it.width / 2 - editRect.width() / 2, it.height / 2 - editRect.height() / 2)
                    it.setEditRect(editRect)
                    editRectReady = true
                    // editRectReady is already true here, so each queued effect is added at once
                    // instead of being queued again.
                    handleWaitingList()
                    return
                }
            }
        }
        // Reached when the video size is unset or the view has no size yet. editRectReady is left
        // unchanged.
        Logger2.log(
            "TmEditAdjustFragment",
            "calcEditRect bgVideoWidth=$videoWidth, bgVideoHeight=$videoHeight"
        )
    }

    private fun handleWaitingList() {
        // addEffect must see true inside the loop. Otherwise each polled effect would be queued
        // again and the loop would never finish.
        editRectReady = true
        synchronized(pendingQueue) {
            while (!pendingQueue.isEmpty()) {
                val pendingEffect = pendingQueue.poll()
                addEffect(pendingEffect.effectWrapper, pendingEffect.mode)
            }
        }
    }
}
