// Stand-in for the alrebex ad SDK's core: the browser's name of the web view's script bridge.
package internal.sdk.web.client.bridge

interface JsBridge : app.sdk.web.view.bridge.JsBridge
