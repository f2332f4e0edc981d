package mt.service.ad

import androidx.annotation.Keep

/**
 * 服务端返回的AD配置
 */
@Keep
data class ServerADConfig(
    val id: Int,
    val show: Boolean, // 显示广告与否
    val noizzAdWeight: Int = 0, // ads权重
    val adItems: Array<ServerADItem>?
)
