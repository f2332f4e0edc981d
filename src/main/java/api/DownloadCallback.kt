package api

/** What a running transfer reports, by its url. */
interface DownloadCallback {
    fun onProgress(url: String, i: Int)

    fun onError(url: String, error: String)

    fun onSuccess(url: String, response: String)
}
