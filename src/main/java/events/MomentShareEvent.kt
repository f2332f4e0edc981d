package events

import com.ai.fly.base.wup.VF.MomentWrap

/** A moment was shared; its counts are in the moment. */
class MomentShareEvent(val moment: MomentWrap?)
