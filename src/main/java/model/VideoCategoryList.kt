package model

import com.ai.fly.base.wup.VF.MomentWrap

/** One page of the moments of a video category, with the cursor of the next page (negative at the end). */
class VideoCategoryList(val categoryId: Int, val nextId: Long, val title: String?, val desc: String?, val items: List<MomentWrap>)
