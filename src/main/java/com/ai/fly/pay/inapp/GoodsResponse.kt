/*
 * Gson maps the server's subscription goods reply here: the "data" object carries payment configs,
 * videos and pictures, and each list stays null when its key is absent.
 */
package com.ai.fly.pay.inapp

import com.ai.fly.base.bean.BasicRestResponse
import com.ai.fly.pay.inapp.banner.Video
import com.ai.fly.pay.inapp.widget.Pic
import com.bi.basesdk.pojo.MoreInfo
import com.google.gson.annotations.SerializedName

class GoodsResponse : BasicRestResponse() {

    @SerializedName("data")
    var data: GoodsData? = null

    data class GoodsData(
        @SerializedName("pay_conf")
        var payConfigs: List<MoreInfo>? = null,
        @SerializedName("video")
        var videos: List<Video>? = null,
        @SerializedName("pic")
        var pics: List<Pic>? = null) {

        /**
         * Prints the lists under the labels payConf, videoList and picList rather than the
         * property names.
         */
        override fun toString(): String {
            return "GpGoods(payConf=$payConfigs, videoList=$videos, picList=$pics)"
        }
    }
}
