// Stand-in for VasSonic's page-side bridge (renamed inside the alrebex ad SDK), added to the web view as "sonic".
package lib.core.web.webview.jsbridge

import lib.core.web.webview.client.WebViewSessionClient

class SessionJavascriptInterface(private val client: WebViewSessionClient?, private val clickTime: Long, private val flags: Int)
