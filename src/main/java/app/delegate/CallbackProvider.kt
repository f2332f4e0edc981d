/*
 * Supplies a Callback2 on request, or null when it has none to give.
 */
package app.delegate

interface CallbackProvider {

    fun getCallback(): Callback2?
}
