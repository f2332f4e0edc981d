/*
 * Exposes a non-null simple user profile for push code to read.
 */
package push.callback

import com.melvirex.vfly.bean.PushSimpleUserProfile

interface ProfileProvider {
    val simpleUserProfile: PushSimpleUserProfile
}
