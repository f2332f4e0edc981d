// Stand-in for the alrebex ad SDK's core: the listener of a splash view.
package sdk.core.event.listener

import sdk.core.error.DismissReason
import sdk.core.info.RxAdInfo

interface EventListener {
    fun onClick(info: RxAdInfo)
    fun onDismiss(info: RxAdInfo, isUserSkip: Boolean)
    fun onShow(info: RxAdInfo)
    fun onShowFailed(info: RxAdInfo, reason: DismissReason)
}
