// Stand-in for the alrebex ad SDK's web-cache layer: its name of the web view client listener.
package lib.core.web.webview.listener

typealias WebViewClientListener = app.sdk.web.view.listener.WebViewClientListener
