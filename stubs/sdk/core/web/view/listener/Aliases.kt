// Stand-in for the alrebex ad SDK's core: the end card's names of the web view's listeners.
package sdk.core.web.view.listener

typealias WebViewListener = app.sdk.web.view.listener.WebViewClientListener
typealias WebClickListener = app.sdk.web.view.listener.WebViewClickListener
