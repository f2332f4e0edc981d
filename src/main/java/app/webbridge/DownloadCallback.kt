package app.webbridge

/**
 * 下载回调
 */
interface DownloadCallback {
    /**
     * 下载开始
     */
    fun onDownloadStart(pkg: String?)

    /**
     * 暂停下载
     */
    fun onDownloadPause(pkg: String?)

    /**
     * 下载完成
     */
    fun onDownloadFinish(pkg: String?)

    /**
     * 安装完成
     */
    fun onInstallFinish(pkg: String?, versionName: String, apkPath: String?)

    /**
     * 打开失败
     */
    fun onOpenFailed(pkg: String?, url: String)
}
