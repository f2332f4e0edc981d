/*
 * One server ad unit with its id and type, a weight defaulting to 0 and a style defaulting to -1.
 */
package mt.service.ad

import androidx.annotation.Keep

@Keep
data class ServerADItem(
    val adUnitId: String, // 广告ID
    val adType: Int, // 广告类型
    val noizzAdWeight: Int = 0, // ads权重
    val style: Int = -1 // 广告样式
)
