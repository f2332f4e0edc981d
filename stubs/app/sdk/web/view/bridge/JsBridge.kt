// Stand-in for the alrebex ad SDK's web layer: an object that a page reaches by name.
package app.sdk.web.view.bridge

interface JsBridge {
    fun bridgeName(): String
}
