// Stand-in for the alrebex ad SDK's core: the browser's names of the web view's listeners.
package internal.sdk.web.client.listener

interface WebChromeListener : app.sdk.web.view.listener.WebChromeListener

interface WebClientListener : app.sdk.web.view.listener.WebViewClientListener
