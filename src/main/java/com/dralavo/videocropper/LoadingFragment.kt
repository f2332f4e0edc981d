/*
 * Shows a full-screen, transparent, undimmed dialog with a rotating image and a message line, used
 * as a loading indicator. show() refuses to run while an earlier show is still waiting for its
 * view, or while the FragmentManager has saved state or is destroyed. It re-shows an attached
 * instance, or removes and re-adds one that has lost its dialog. The creating and showing flags
 * are set once the show transaction is queued and are cleared by view creation, destruction,
 * detach or dismissal. hide() stops the animation, notifies LoadingCallback and then dismisses.
 */
package com.dralavo.videocropper

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.log2.debug
import app.log2.debugDefault
import app.log2.info
import app.log2.infof
import app.log2.warnf

/**
 * 加载弹窗，会覆盖全屏，点击事件会被加载弹窗拦截，需注意
 */
class LoadingFragment : DialogFragment() {

    /**
     * showWithTag() calls onShow() after a successful show, and hide() calls onDismiss();
     * dismissals that bypass hide() do not reach this callback.
     */
    var loadingCallback: LoadingCallback? = null
    /**
     * Notified by onDismiss(), or by hide() when no dialog exists yet, so one hide() calls it once.
     */
    var dismissListener: LoadingDismissListener? = null

    /** 加载动画 **/
    private lateinit var anim: Animation
    /**
     * Null until onViewCreated() finds the view, so the animation calls made before that do
     * nothing.
     */
    private var loadingImage: View? = null

    /** 加载提示text **/
    private var titleView: TextView? = null
    private var rootView: View? = null

    /**
     * Read only in onViewCreated(), so it must be set before the view is created if it is to
     * appear.
     */
    var message: String = ""
    /**
     * Passed to the dialog by applyWindowFlags(); while it is false, touching outside the dialog
     * does not cancel it.
     */
    private var cancelOnTouchOutside = false

    /**
     * 设置Window参数：全屏并隐藏导航栏
     */
    fun applyWindowFlags() {
        // Does nothing while the dialog or its window is null; onViewCreated() calls it once both
        // exist.
        dialog?.run {
            window?.run {
                // 全屏，确保statusbar不可见
                setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )

                // 隐藏导航栏，沉浸式全屏
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            }

            setCanceledOnTouchOutside(cancelOnTouchOutside)
        }
    }

    companion object {

        /** 日志TAG **/
        const val TAG = "LoadingFragment"

        /** 默认Tag **/
        const val TAG_DEFAULT = "common_progress_loading"

    }

    /**
     * True from the moment show() queues its transaction until view creation, onDestroyView() or
     * onDetach() clears it, and show() returns early while it is true. DialogFragment.show()
     * commits asynchronously, so this stops a second show before the first one has built its view.
     */
    var creating = false
    /**
     * Tracks this class's own idea of visibility rather than the Dialog's: a successful show()
     * sets it, and dismissal, onDestroyView() and onDetach() clear it.
     */
    var showing = false

    /**
     * 以tag显示弹窗
     * @param activity 所在Activity组件
     * @param tag 唯一标识
     */
    fun showWithTag(activity: FragmentActivity, tag: String) {

        // A finishing activity cannot display the dialog, so nothing is attempted and onShow() is
        // not called.
        if (activity.isFinishing) {
            return
        }

        try {
            // Empty tag falls back to TAG_DEFAULT. onShow() fires only when the dialog is showing.
            show(activity.supportFragmentManager, if (TextUtils.isEmpty(tag)) TAG_DEFAULT else tag)
            if (showing) loadingCallback?.onShow()
        } catch (ex: Exception) {
            debugDefault(TAG, "loading dialog show failed:$ex")
        }
    }

    override fun dismiss() {
        try {
            showing = false
            // Uses the state-loss variant so that dismissing after the activity has saved its
            // state does not throw. showing is already false even if the call fails, and the
            // failure is only logged.
            super.dismissAllowingStateLoss()
        } catch (e: Throwable) {
            infof(
                TAG,
                "Dismiss Error! Dismiss now Hash: %d TAG:%s",
                hashCode(),
                tag
            )
        }
    }

    override fun dismissAllowingStateLoss() {
        try {
            showing = false
            super.dismissAllowingStateLoss()
        } catch (e: Throwable) {
            infof(
                TAG,
                "DismissAllowingStateLoss Error! Dismiss now Hash: %d TAG:%s",
                hashCode(),
                tag
            )
        }
    }

    /**
     * 关闭Dialog
     */
    fun hide() {
        try {
            // Stops the animation and notifies the callback before dismissing, while the view
            // still exists.
            loadingImage?.clearAnimation()
            loadingCallback?.onDismiss()
            if (dialog == null) dismissListener?.onLoadingDismiss(this)

            dismiss()
            infof(TAG, "Loading Fragment dismiss! Hash: %d Tag:%s", hashCode(), tag)
        } catch (ex: Exception) {
            debugDefault(TAG, "loading dialog hide failed:$ex")
        }
    }

    /**
     * 是否正在显示
     * @return 是true
     */
    fun isShowing(): Boolean {
        // Returns the flag only and does not ask the dialog's window.
        return showing
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        debug(TAG, "onAttach! ")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        creating = false
        // Clears the window background so that only the inflated layout is visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        rootView = inflater.inflate(R.layout.vc_fragment_loading, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        creating = false
        showing = false
        infof(TAG, "Dialog had destroyed! Hash: %d TAG:%s", hashCode(), tag)
    }

    override fun onDetach() {
        super.onDetach()
        creating = false
        showing = false
        info(TAG, "onDetach! ")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onLoadingDismiss(this)
    }

    override fun onPause() {
        super.onPause()
        // The rotation stops while the fragment is paused, and onResume() starts it again.
        loadingImage?.clearAnimation()
    }

    override fun onResume() {
        super.onResume()
        loadingImage?.startAnimation(anim)
    }

    override fun onStart() {
        super.onStart()

        val dw = dialog?.window

        val lp = dw?.attributes
        lp?.let {

            //改变默认时的背景灰度，0为全透明
            lp.dimAmount = 0f
            // Assigning the attributes back makes the window apply the new dimAmount.
            dw?.attributes = lp
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        creating = false

        loadingImage = rootView?.findViewById(R.id.ve_loading_img)
        titleView = rootView?.findViewById(R.id.ve_loading_title)

        // anim is lateinit and is first read in onResume(), which the lifecycle runs after this
        // method; the linear interpolator keeps the rotation at a constant speed.
        anim = AnimationUtils.loadAnimation(this.context, R.anim.vc_view_rotation_self).apply {
            interpolator = LinearInterpolator()
        }

        applyWindowFlags()
        titleView?.text = message
    }

    /**
     * 以tag显示弹窗
     * @param manager Fragment管理
     * @param tag 唯一标识
     */
    override fun show(manager: FragmentManager, tag: String?) {

        // A show still waiting for its view is not repeated, and the logged stack trace identifies
        // the second caller.
        if (creating) {
            warnf(
                TAG,
                "Maybe Something Error! Fragment is Creating!!!! Trace: %s",
                Log.getStackTraceString(Exception())
            )
            return
        }

        // Committing on a saved or destroyed manager would throw, so the request is dropped and
        // the flags are left unchanged.
        if (manager.isStateSaved || manager.isDestroyed) {
            warnf(
                TAG,
                "Fragment Manager State Invalid!show now Hash: %d TAG:%s",
                hashCode(),
                tag
            )
            return
        } else if (isAdded || manager.fragments.contains(this)) {
            // 已经添加过了
            if (dialog != null) {

                // 有对话框，直接Show
                manager.beginTransaction().show(this).commit()

                infof(
                    TAG,
                    "Fragment had Added! show now Hash: %d TAG:%s",
                    hashCode(),
                    tag
                )
                // The dialog is re-shown through a transaction, and creating and showing are left
                // unchanged on this path.
                return
            } else {
                // 移除再添加！
                manager.beginTransaction().remove(this).commitAllowingStateLoss()

                // A fragment that is still registered but has no dialog is removed, then falls
                // through to super.show() so that a fresh dialog is built; the two transactions
                // are queued in that order.
                infof(
                    TAG,
                    "Remove pre destoryed dialog! show now Hash: %d TAG:%s",
                    hashCode(),
                    tag
                )
            }
        }

        try {
            infof(
                TAG,
                "Start create View! Hash:%d TAG:%s",
                hashCode(),
                tag
            )

            super.show(manager, tag)
            // The flags are set only after super.show() returns; if it throws, they keep their old
            // values.
            creating = true
            showing = true
        } catch (e: Throwable) {
            infof(
                TAG,
                "Remove pre destoryed dialog! show now Hash: %d TAG:%s",
                hashCode(),
                tag
            )
        }
    }

    /**
     * Callbacks for the show and hide paths of this class only, not for dismissals driven by the
     * lifecycle.
     */
    interface LoadingCallback {
        fun onShow()

        fun onDismiss()
    }


    /**
     * Receives the dismissed fragment, so one listener can serve several instances.
     */
    interface LoadingDismissListener {
        fun onLoadingDismiss(fragment: LoadingFragment)
    }
}
