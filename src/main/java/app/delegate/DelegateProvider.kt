/*
 * Process-wide CallbackProvider that forwards getCallback to a swappable delegate, returning null
 * while none is set.
 */
package app.delegate

object DelegateProvider : CallbackProvider {

    @JvmField
    var delegate: CallbackProvider? = null

    override fun getCallback(): Callback2? {
        return delegate?.getCallback()
    }
}
