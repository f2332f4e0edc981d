/*
 * Receives push message arrival and click events, and show and close events for screen messages,
 * which may be null.
 */
package push.callback

import com.melvirex.vfly.bean.PushMessage
import com.melvirex.vfly.bean.ScreenPushMsg

interface MessageListener {
    fun onMessageArrived(msg: PushMessage)
    fun onMessageClicked(msg: PushMessage)

    fun onScreenMessageShown(msg: ScreenPushMsg?)
    fun onScreenMessageClosed(msg: ScreenPushMsg?)
}
