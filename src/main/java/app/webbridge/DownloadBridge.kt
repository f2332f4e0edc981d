package app.webbridge

import android.app.Activity

/**
 * Install checks, downloads, cancellation and callbacks. Cancel and callback calls are keyed by
 * package name.
 */
interface DownloadBridge {
    /**
     * 检测app是否已安装
     *
     * @param packageName 需要检测的包名
     */
    fun isInstalled(packageName: String): Boolean

    /**
     * 下载指定url
     */
    fun startDownload(activity: Activity?, url: String?)

    /**
     * 取消下载指定包名
     */
    fun cancelDownload(packageName: String)

    /**
     * 设置下载回调
     */
    fun setCallback(packageName: String, callback: DownloadCallback?)
}
