package com.dralavo.davinci.editor

import android.content.DialogInterface
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.dralavo.davinci.DialogHelper
import com.dralavo.davinci.R

/**
 * These helpers do nothing while the fragment is not attached, because activity and context are
 * null then.
 */
abstract class DeBaseFragment : Fragment() {

    private var progressDialog: DialogHelper.LoadingDialog2? = null

    /**
     * 显示默认图标的 Loading 对话框
     */
    fun showProgressDialog(msg: String) {
        showProgress(msg, R.drawable.davinci_make_segment_progress)
    }

    /**
     * 显示带图标 Loading 对话框
     *
     * @param resId 图标 drawable 资源 id
     */
    fun showProgress(msg: String, resId: Int) {
        activity?.also { activity ->
            if (progressDialog == null) {
                progressDialog = DavinciRegistry.getDialogFactory()?.createLoadingDialog(activity)
            }
            progressDialog?.show(msg, 0)
        }
    }

    /**
     * 隐藏掉进度条
     */
    fun hideProgressDialog() {
        // Does nothing if the dialog was never created.
        progressDialog?.dismiss()
    }

    /**
     * 显示一个 toast
     */
    fun showToast(strRes: Int, vararg formatArgs: Any?) {
        context?.also { context ->
            Toast.makeText(context, context.getString(strRes, *formatArgs), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 显示确认对话框
     *
     * @param title 对话框标题
     * @param message 对话框内容
     *
     * @param positiveText 正向按钮标题
     * @param positiveListener 正向按钮回调
     *
     * @param negativeText 反向按钮标题
     * @param negativeListener 发向按钮回调
     *
     * @param cancelListener 点击对话框外部区域，对话框取消监听
     */
    fun showDialog(
        title: String? = null,
        message: String? = null,

        positiveText: String,
        positiveListener: (DialogInterface, Int) -> Unit,

        negativeText: String? = null,
        negativeListener: ((DialogInterface, Int) -> Unit)? = null,

        cancelListener: DialogInterface.OnCancelListener? = null
    ) {

        // Does nothing when the fragment is detached or there is no dialog factory.
        activity?.also {
            DavinciRegistry.getDialogFactory()?.showAlertDialog(
                it, title, message,
                positiveText, positiveListener,
                negativeText, negativeListener,
                cancelListener
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
