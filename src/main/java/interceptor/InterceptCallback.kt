package interceptor

/** How a gate ended: the input may go on, or not. */
interface InterceptCallback {
    fun onContinue()
    fun onCancel()
}
