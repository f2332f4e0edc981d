// Stand-in for the alrebex ad SDK's web layer: what its web views do.
package app.sdk.web.view.api

interface IWebView {
    fun loadLink(link: String)
    fun show()
    fun preload(url: String)
}
