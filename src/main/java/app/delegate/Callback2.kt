/*
 * Declares a single no-argument event notification delivered through onEvent.
 */
package app.delegate

interface Callback2 {

    fun onEvent()
}
