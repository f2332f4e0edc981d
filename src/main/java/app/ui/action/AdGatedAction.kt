/*
 * Gates doAction behind an ad. handleClick runs the action at once when the InputBean has no ad.
 * Otherwise it goes through a WatchAdsDialog or, after a watched ad, runs the action directly.
 * adWatched is set on the uninterrupted path or in onReady, and cleared on detach.
 */
package app.ui.action

import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.utils.AdUtils
import com.yy.bi.videoeditor.utils.ClickUtils
import com.yy.bi.videoeditor.widget.WatchAdsDialog
import action.BaseAction

abstract class AdGatedAction : BaseAction() {
    var adWatched = false
        private set
    private var clickType: String = ""
    private var adsDialog: WatchAdsDialog? = null

    abstract val inputBean: InputBean?
    abstract val context: Context
    abstract fun doAction(type: String)

    override fun onDetach() {
        adWatched = false
        super.onDetach()
    }

    override fun onReady() {
        adWatched = true
        doAction(clickType)
    }

    fun handleClick(v: View, type: String) {
        clickType = type
        // clickType is recorded before the 500 ms fast-click check, so even a rejected click
        // changes what onReady later runs.
        if (ClickUtils.isFastClick(500L)) return

        if (!AdUtils.hasAd(inputBean)) {
            doAction(type)
            return
        }

        // A watchable ad always goes through showAdDialog, even after one was watched; otherwise a
        // prior watch skips the dialog.
        if (AdUtils.isAdWatchable(inputBean)) {
            showAdDialog(v, type)
        } else if (adWatched) {
            doAction(type)
        } else {
            showAdDialog(v, type)
        }
    }

    /**
     * 广告未拦截时，标记为已观看并直接执行操作。
     */
    private fun performAction(view: View, type: String) {
        // When intercept returns true the action is not run here and adWatched is left unchanged.
        if (!AppServices.instance.adHelper.intercept(view, this)) {
            adWatched = true
            doAction(type)
        }
    }

    open fun onDialogCancel() {}

    /**
     * 显示看广告的提示框给用户
     */
    private fun showAdDialog(v: View, type: String) {
        if (needsAd()) {
            if (adsDialog == null) {
                adsDialog = WatchAdsDialog(context)
            }
            // The listener is set again on every show, so the reused dialog acts on the current
            // view and type.
            adsDialog?.setBtnClickListener { _, witch ->
                when (witch) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        this.performAction(v, type)
                        adsDialog?.dismiss()
                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                        onDialogCancel()
                        adsDialog?.dismiss()
                    }
                }
            }
            adsDialog?.show()
        } else {
            performAction(v, type)
        }
    }

    /**
     * 是否需要广告，由具体子类实现。
     */
    abstract fun needsAd(): Boolean
}
