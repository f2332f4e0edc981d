package event

import com.ai.fly.base.wup.VF.MomentWrap

/** Asks the screens that hold the moment to delete it; cancelled when the user backed out. */
class MomentDeleteEvent(val moment: MomentWrap?, val cancelled: Boolean = false) {
    val delete: Boolean get() = !cancelled
}
