package app.webbridge

/**
 * 插屏广告回调
 */
interface DownloadCallback {
    /**
     * 广告展示
     */
    fun onAdOpened(adId: String?)

    /**
     * 广告加载成功
     */
    fun onAdLoaded(adId: String?)

    /**
     * 广告关闭
     */
    fun onClosed(adId: String?)

    /**
     * 广告加载失败
     */
    fun onAdLoadFailed(adId: String?, code: String, errorMessage: String?)

    /**
     * 广告展示失败
     */
    fun onOpenFailed(errorMessage: String?, code: String)
}
