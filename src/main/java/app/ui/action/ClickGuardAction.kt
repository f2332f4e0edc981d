/*
 * Click listener that drops fast clicks within 500 ms and otherwise runs performClick directly.
 * The exception is an InputBean with an ad whose helper intercepts the click. In that case onReady
 * later replays performClick with the last clicked view.
 */
package app.ui.action

import android.view.View
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.utils.AdUtils
import com.yy.bi.videoeditor.utils.ClickUtils
import action.BaseAction

abstract class ClickGuardAction : BaseAction(), View.OnClickListener {
    abstract val inputBean: InputBean?
    private var clickedView: View? = null

    abstract fun performClick(v: View?)

    override fun onReady() {
        performClick(clickedView)
    }

    override fun onClick(v: View) {
        if (ClickUtils.isFastClick(500L)) return
        clickedView = v

        if (AdUtils.hasAd(inputBean)) {
            if (!AppServices.instance.adHelper.intercept(v, this)) {
                performClick(v)
            }
        } else {
            performClick(v)
        }
    }
}
