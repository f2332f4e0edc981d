package momentevent

import com.ai.fly.base.wup.VF.MomentWrap

/** The user favoured (isFavor) or unfavoured a moment. */
class FavorStatusEvent(val momentWrap: MomentWrap?, val isFavor: Boolean)
