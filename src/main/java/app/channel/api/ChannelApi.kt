package app.channel.api

import com.obdelia.luluchatchannel.module.bean.ChResult
import com.obdelia.luluchatchannel.module.bean.VideoBean
import com.obdelia.luluchatchannel.module.bean.VideoListRsp
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.Query

interface ChannelApi {


    /**
     * Get recommended video content
     *
     * @param version       version
     * @param agent         agent
     * @param id            video id
     * @param country       region id
     */
    fun fetchVideo(
        @Header("version") version: String,
        @Header("User-Agent") agent: String,
        @Query("id") id: Long,
        @Query("country") country: String
    ): Call<ChResult<VideoBean>>


    /**
     * Get more video content
     *
     * @param version       version
     * @param agent         agent
     * @param nextId        next data
     * @param topId         top id
     * @param country       region id
     */
    fun fetchVideoList(
        @Header("version") version: String,
        @Header("User-Agent") agent: String,
        @Query("nextid") nextId: Int,
        @Query("topid") topId: Long,
        @Query("country") country: String
    ): Call<ChResult<VideoListRsp>>

}
