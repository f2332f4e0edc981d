package com.ai.fly.video

import io.reactivex.Single
import sharelink.ShareLinkResponse

/** Short links for sharing: the server makes one for a kind of share and its deep link (afDp). */
interface ShortLinkService {
    fun getShortLink(type: Int, afDp: String?): Single<ShareLinkResponse>
}
