/*
 * Holds a show count and an interval for one reward-ad option.
 */
package mt.service.ad

import androidx.annotation.Keep

@Keep
data class ADRewardOptionConfig(
    val showTimes : Int,
    val interval : Int
) {
}
