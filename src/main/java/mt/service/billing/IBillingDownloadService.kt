/*
 * Declares a URL download service with context setup, cache checks, proxy URLs, listener-driven
 * downloads, cancellation and release.
 */
package mt.service.billing

import android.content.Context
import androidx.annotation.Keep
import billing2.ListenerMarker

@Keep
interface IBillingDownloadService {

    fun newInstance(context: Context)

    fun isCached(url: String): Boolean

    fun getProxyUrl(url: String): String

    fun startDownload(url: String, listener: ListenerMarker?)

    fun cancelDownload(url: String)

    fun release()
}
