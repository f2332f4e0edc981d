/*
 * Abstract floating-icon view: a ConstraintLayout that takes a fixed id and wrap-content size on
 * construction, holds callbacks, and leaves refresh, view building and dimming to subclasses.
 */
package com.alrebex.core.flowicon.manager.template

import android.content.Context

import androidx.constraintlayout.widget.ConstraintLayout

import com.alrebex.open.R

import f.f0.k.b.c.OfferFlowIcon

import f.f0.n.h.g.h.RefreshListener

abstract class RXFlowIconBaseTemplate(context: Context) :
    ConstraintLayout(context) {

    var onCloseListener: (() -> Unit)? = null
    var onClickListener: (() -> Unit)? = null
    var onRefreshListener: RefreshListener? = null

    /**
     * Volatile so a write on one thread is seen by reads on any other.
     */
    @Volatile
    var isLight = true

    abstract fun refresh(offerFlowIcon: OfferFlowIcon)
    abstract fun initView()
    abstract fun halfHidden()
    abstract fun light()

    init {
        // 设置默认ID
        id = R.id.roulax_flowicon_template

        // 设置默认布局参数
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
    }
}
