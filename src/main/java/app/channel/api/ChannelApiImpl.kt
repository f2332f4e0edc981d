/*
 * Implements ChannelApi by passing every call to a Retrofit proxy of the nested ChannelService,
 * which is created once from RetrofitClient's shared Retrofit when an instance is built. Each
 * method only returns an unstarted Call, which the caller must enqueue or execute.
 */
package app.channel.api

import com.obdelia.luluchatchannel.module.bean.ChResult
import com.obdelia.luluchatchannel.module.bean.VideoBean
import com.obdelia.luluchatchannel.module.bean.VideoListRsp
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

class ChannelApiImpl : ChannelApi {

	private val service: ChannelService

	init {
		// Accessing RetrofitClient here runs its one-time setup if it has not happened yet.
		service = RetrofitClient.getRetrofit().create(ChannelService::class.java)
	}

	override fun fetchVideo(
        version: String,
        agent: String,
        id: Long,
        country: String
    ): Call<ChResult<VideoBean>> {
		return service.fetchVideo(version, agent, id, country)
	}

	override fun fetchVideoList(
        version: String,
        agent: String,
        nextId: Int,
        topId: Long,
        country: String
    ): Call<ChResult<VideoListRsp>> {
		return service.fetchVideoList(version, agent, nextId, topId, country)
	}

	/**
	 * Repeats the ChannelApi signatures and adds the GET paths, because Retrofit needs an HTTP
	 * method annotation on each method to build the request.
	 */
	interface ChannelService {
		@GET("agw/zcomm/referralfeed/v1/feed")
		fun fetchVideo(
			@Header("version") version: String,
			@Header("User-Agent") agent: String,
            @Query("id") id: Long,
            @Query("country") country: String
        ): Call<ChResult<VideoBean>>

        @GET("agw/zcomm/referralfeed/v1/feedlist")
        fun fetchVideoList(
            @Header("version") version: String,
            @Header("User-Agent") agent: String,
            @Query("nextid") nextId: Int,
            @Query("topid") topId: Long,
            @Query("country") country: String
        ): Call<ChResult<VideoListRsp>>

    }
}
