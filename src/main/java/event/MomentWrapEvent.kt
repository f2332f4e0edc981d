package event

import com.ai.fly.base.wup.VF.MomentWrap

/** A moment that the user has just posted (EventBus). */
class MomentWrapEvent(val moment: MomentWrap)
