package shortlink

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query
import sharelink.ShareLinkResponse

/** The PHP route that makes a short link. */
interface ShortLinkApi {
    @GET("/index.php?r=share/shortLink")
    fun getShortLink(@Query("type") type: Int, @Query("af_dp") afDp: String?): Single<ShareLinkResponse>
}
