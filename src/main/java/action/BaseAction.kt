package action

import interceptor.InterceptCallback

/** An input action behind a gate: ready when the gate lets it go on, detached when it does not. */
abstract class BaseAction : InterceptCallback {
    abstract fun onReady()

    open fun onDetach() {
    }

    override fun onContinue() = onReady()

    override fun onCancel() = onDetach()
}
