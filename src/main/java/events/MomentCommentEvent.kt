package events

import com.ai.fly.base.wup.VF.MomentWrap

/** A moment was commented; its counts are in the moment. */
class MomentCommentEvent(val moment: MomentWrap?)
