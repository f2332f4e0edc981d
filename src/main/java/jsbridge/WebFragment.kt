package jsbridge

import android.webkit.WebView
import com.ai.fly.base.BaseFragment

/** A page that shows a URL in a web view with the JS bridge. */
abstract class WebFragment : BaseFragment() {
    abstract fun getWebView(): WebView?

    abstract fun loadUrl(url: String)
}
