package moment

import com.ai.fly.base.wup.VF.MomentWrap
import com.dralavo.arch.repository.DataFrom

/** A loaded page of a user's moments: the cursor it was loaded from (0 the first page), the next cursor, the source and the moments (null when the load failed). */
class MomentListState(val offset: Long, val nextCursor: Long, val dataFrom: DataFrom?, val rsp: List<MomentWrap>?)
