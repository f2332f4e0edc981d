package event

import com.ai.fly.base.wup.VF.MomentWrap

/** A moment of the feed was chosen for its menu (report). */
class MomentSelectEvent(val moment: MomentWrap?)
