package events

import com.ai.fly.base.wup.VF.MomentWrap

/** A moment was downloaded; its counts are in the moment. */
class MomentDownloadEvent(val moment: MomentWrap?)
