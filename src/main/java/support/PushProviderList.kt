package support

import com.yy.pushsvc.YYPush

/** The push channels whose tokens are reported again: each added channel's stored token goes to the push server. */
class PushProviderList : ArrayList<String>() {
    override fun add(element: String): Boolean {
        PushTokenStore.loadToken(element)?.takeIf { it.isNotEmpty() }?.let {
            YYPush.getInstace().reportThirdToken(element, it)
        }
        return super.add(element)
    }
}
