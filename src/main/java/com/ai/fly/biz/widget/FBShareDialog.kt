/*
 * Shows a bottom sheet with three share targets: reels, stories and feed. A tap maps the view id
 * to an FBShareType and hands it to the shareClick callback. The sheet is then dismissed.
 */
package com.ai.fly.biz.widget

import android.content.Context
import android.view.View
import android.view.WindowManager
import com.ai.fly.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dralavo.commonutil.util.DensityUtil

class FBShareDialog @JvmOverloads constructor(
    context: Context,
    private val shareClick: (FBShareType) -> Unit,
    themeResId: Int = R.style.com_dialog
) : BottomSheetDialog(context, themeResId), View.OnClickListener {
    init {
        setContentView(R.layout.dialog_fb_share)
        window?.let {
            it.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
            // Width fills the screen and height is 148 dp converted to pixels. setAttributes is
            // called so the changed attributes take effect on the window.
            it.attributes?.height = DensityUtil.dip2px(148f)
            it.setAttributes(it.attributes)
        }
        initShareViews()
    }


    fun initShareViews() {
        // Because of the ?. calls, a layout missing one of these views still opens, with that
        // option simply not responding.
        findViewById<View>(R.id.ll_share_reels)?.setOnClickListener(this)
        findViewById<View>(R.id.ll_share_stories)?.setOnClickListener(this)
        findViewById<View>(R.id.ll_share_feed)?.setOnClickListener(this)

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_share_feed -> {
                shareClick.invoke(FBShareType.FEED)
            }
            R.id.ll_share_reels -> {
                shareClick.invoke(FBShareType.REELS)
            }
            R.id.ll_share_stories -> {
                shareClick.invoke(FBShareType.STORIES)
            }
        }
        // This runs after any routed click, whether or not its id matched a case. The callback
        // therefore runs while the sheet is still showing.
        dismiss()
    }
}
