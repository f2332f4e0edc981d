/*
 * Base fragment that gives music store screens a network check with a toast and two lazily created
 * dialogs, one for loading and one for progress. Each dialog is built once against the current
 * activity and then reused. Show calls refresh its cancel listener (and its progress), and only
 * call show() when it is not already visible. The hide calls dismiss it. Show calls do nothing
 * while the host activity is missing, finishing or destroyed.
 */
package com.bi.musicstore.music.ui

import android.content.DialogInterface
import androidx.fragment.app.Fragment
import com.bi.musicstore.R
import com.bi.musicstore.music.ui.widget.MSLoadingDialog
import com.bi.musicstore.music.ui.widget.MSProgressDialog
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo
import tv.athena.util.toast.ToastHelper

/**
 * <p> 基类
 *
 */
open class MSBaseFragment : Fragment() {

    private var mLoadingDialog: MSLoadingDialog? = null
    private var mProgressDialog: MSProgressDialog? = null

    /**
     * Returns whether the app context reports a connection. On false it also shows the
     * network-unavailable toast, so callers can return early without their own message.
     */
    fun checkNetToast(): Boolean {
        val netAvailable = NetworkUtils.isNetworkConnected(RuntimeInfo.getAppContext())
        if (!netAvailable) {
            ToastHelper.showResource(R.string.music_store_network_unavailable)
        }
        return netAvailable
    }

    /**
     * The activity guard skips creating or showing the dialog when the fragment is detached or its
     * activity is finishing or destroyed.
     */
    fun showLoadingDialog(cancelListener: DialogInterface.OnCancelListener? = null) {
        (activity?.takeIf { !it.isFinishing && !it.isDestroyed })?.let {
            if (mLoadingDialog == null) {
                // Created with the first live activity and then kept. Later calls reuse the same
                // instance.
                mLoadingDialog = MSLoadingDialog(it)
            }
            // The listener is replaced on each call, and passing null clears the previous one.
            mLoadingDialog?.setOnCancelListener(cancelListener)
            // Shown only when hidden, so repeated calls don't show it again.
            mLoadingDialog?.takeIf { dialog -> !dialog.isShowing }?.show()
        }
    }

    fun hideLoadingDialog() {
        if (mLoadingDialog?.isShowing == true) {
            mLoadingDialog?.dismiss()
        }
    }

    fun showProgressDialog(progress: Int, cancelListener: DialogInterface.OnCancelListener? = null) {
        (activity?.takeIf { !it.isFinishing && !it.isDestroyed })?.let {
            if (mProgressDialog == null) {
                // This setup runs only at creation: a fixed loading message, no cancel on outside
                // touch, and progress starting at 0.
                mProgressDialog = MSProgressDialog(it)
                mProgressDialog?.apply {
                    setMessage(context.getString(R.string.music_store_loading))
                    setCanceledOnTouchOutside(false)
                    setProgress(0)
                }
            }
            mProgressDialog?.setOnCancelListener(cancelListener)
            // Progress is pushed on every call, so calling with 40 and then 80 moves the same open
            // dialog rather than making a new one.
            mProgressDialog?.setProgress(progress)
            mProgressDialog?.takeIf { dialog -> !dialog.isShowing }?.show()
        }
    }

    fun hideProgressDialog() {
        // Does nothing when the dialog was never created, because of the safe call.
        mProgressDialog?.dismiss()
    }

}
