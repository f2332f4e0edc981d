/*
 * Builds one floating icon and loads images into it. initView must run first: it creates the
 * lateinit views, a tiny anchor, a close button, a frame and an inner image, linked by
 * ConstraintLayout constraints. refresh loads a URL through Glide at once while the window is
 * visible; otherwise it keeps only the newest request, which onWindowVisibilityChanged replays
 * when the window shows again.
 */
package com.alrebex.core.flowicon.manager.template

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alrebex.open.R

import f.f0.k.b.c.OfferFlowIcon
import f.f0.k.b.c.UnitSetting
import f.f0.n.h.g.h.IconSize
import f.f0.r.c.ScreenUtils
import com.bumptech.glide.Glide
import f.f0.r.d.t.RequestOptions
import f.f0.s.f.Logger
import f.f0.s.g.DebouncedClickListener

import java.util.LinkedList

@SuppressLint("ViewConstructor")
class RXFlowIconTemplateO(
    pContext: Context,
    private val setting: UnitSetting,
    private val internal: IconSize
) : RXFlowIconBaseTemplate(pContext) {

    private lateinit var blame: ImageView
    private lateinit var content: ImageView
    private lateinit var close: ImageView
    /**
     * Holds at most one icon: refresh clears it before offering, so only the newest request made
     * while hidden survives.
     */
    private val refreshActionQueue = LinkedList<OfferFlowIcon>()
    /**
     * Starts true, so refreshes made before any visibility callback load immediately.
     */
    private var isVisible: Boolean = true

    override fun refresh(offerFlowIcon: OfferFlowIcon) {
        Logger.i("refresh：$isVisible")
        if (!isVisible) {
            refreshActionQueue.clear()
            refreshActionQueue.offer(offerFlowIcon)
            return
        }

        realRefresh(offerFlowIcon)
    }

    private fun realRefresh(offerFlowIcon: OfferFlowIcon) {
        // Posted to the content view so the load runs from its UI thread queue; the listener fires
        // right after the Glide request is issued.
        content.post {
            // Any URL containing "gif" anywhere, e.g. "x.gif?s=1", loads as an animated GIF; all
            // others load as a still image.
            if (offerFlowIcon.url.contains("gif")) {
                Glide.with(context)
                    .asGif()
                    .load(offerFlowIcon.url)
                    .apply(RequestOptions.defaultOptions())
                    .into(content)
            } else {
                Glide.with(
                    context
                )
                    .load(offerFlowIcon.url)
                    .apply(RequestOptions.defaultOptions())
                    .into(content)
            }

            onRefreshListener?.onRefresh()
        }
    }

    override fun initView() {
        // 创建关闭图标
        close = ImageView(context).apply {
            id = R.id.roulax_flowicon_close
            layoutParams = ConstraintLayout.LayoutParams(
                ScreenUtils.dpToPx(context, 15f),
                ScreenUtils.dpToPx(context, 15f)
            ).apply {
                leftToLeft = R.id.roulax_flowicon_placeholder
                bottomToBottom = R.id.roulax_flowicon_placeholder

            }

            Glide.with(context)
                .load(R.drawable.roulax_flowicon_temp1_close)
                .into(this)

            setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(v: View?) {
                    onCloseListener?.invoke()
                }
            })

            // Hidden at first; a setting.b() of -1 keeps it hidden, any other value shows it after
            // that many seconds, e.g. 3 gives 3000 ms.
            visibility = GONE

            // 延迟显示关闭图标
            if (setting.b() != -1) {
                postDelayed({
                    visibility = VISIBLE
                }, setting.b() * 1000L)
            }
        }

        // 创建占位控件（placeholder），用于定位关闭图标
        val placeholder = View(context).apply {
            id = R.id.roulax_flowicon_placeholder
            // A 1x1 px anchor 10 dp left of the frame's right edge and 3 dp below its top; the
            // close icon's bottom-left sits on it, over the frame's top-right corner.
            layoutParams = ConstraintLayout.LayoutParams(1, 1).apply {
                rightToRight = R.id.roulax_flowicon_blame
                topToTop = R.id.roulax_flowicon_blame
                marginEnd = ScreenUtils.dpToPx(context, 10f)
                topMargin = ScreenUtils.dpToPx(context, 3f)
            }
        }

        // 创建虚框控件（blame）
        blame = ImageView(context).apply {
            id = R.id.roulax_flowicon_blame
            layoutParams = ConstraintLayout.LayoutParams(
                internal.width(),
                internal.height()
            ).apply {
                bottomToBottom = R.id.roulax_flowicon_template
                leftToLeft = R.id.roulax_flowicon_template
            }

            Glide.with(context)
                .load(R.drawable.roulax_flowicon_temp1_blame)
                .apply(RequestOptions.defaultOptions())
                .into(this)

            setOnClickListener(object : DebouncedClickListener(0L) {
                override fun onDebouncedClick(v: View?) {
                    onClickListener?.invoke()
                }
            })
        }

        // 创建图片控件（content）
        content = ImageView(context).apply {
            id = R.id.roulax_flowicon_content
            // 5 px narrower and shorter than the frame and pinned to all its sides, so it is
            // centred with about 2.5 px of frame on each side.
            layoutParams = ConstraintLayout.LayoutParams(
                internal.width() - 5,
                internal.height() - 5
            ).apply {
                leftToLeft = R.id.roulax_flowicon_blame
                rightToRight = R.id.roulax_flowicon_blame
                topToTop = R.id.roulax_flowicon_blame
                bottomToBottom = R.id.roulax_flowicon_blame
            }
        }

        // Later children draw on top, so where they overlap, the frame and content cover the close
        // icon.
        addView(placeholder)
        addView(close)
        addView(blame)
        addView(content)

        isLight = true
    }

    /**
     * Changes only opacity, to 60%; the views stay clickable.
     */
    override fun halfHidden() {
        isLight = false
        close.alpha = 0.6f
        blame.alpha = 0.6f
        content.alpha = 0.6f

    }

    override fun light() {
        isLight = true
        close.alpha = 1.0f
        blame.alpha = 1.0f
        content.alpha = 1.0f
    }

    /**
     * When shown, poll removes and replays the pending icon if there is one, else the
     * visibility-aware refresh callback fires.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)

        Logger.i("onWindowVisibilityChanged：$visibility")

        if (visibility == VISIBLE) {
            val actionQueue = refreshActionQueue.poll()
            if (actionQueue != null) {
                realRefresh(actionQueue)
            } else {
                onRefreshListener?.onRefresh(visibility)
            }
        }

        // Set after the replay, so later refresh calls queue only while the window is not visible.
        isVisible = visibility == VISIBLE
    }


}
