package loginevent

import com.ai.fly.base.wup.VF.UserProfile

/** The user signed in (the sign-in screen's result); userProfile is the signed-in user. */
class PayEvent(val userProfile: UserProfile?)
