/*
 * Gets a short link by building a Retrofit client for the PHP server type through BaseRepository,
 * creating ShortLinkApi on it, and returning that call's Single for the given type and afDp.
 */
package shortlink

import com.ai.fly.base.repository.BaseRepository
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.video.ShortLinkService
import io.reactivex.Single
import sharelink.ShareLinkResponse
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = ShortLinkService::class)
class ShortLinkServiceImpl : BaseRepository(), ShortLinkService {

    override fun getShortLink(type: Int, afDp: String?): Single<ShareLinkResponse> {
        return getRetrofit(ServerApiType.PHP)
            .create(ShortLinkApi::class.java)
            .getShortLink(type, afDp)
    }
}
