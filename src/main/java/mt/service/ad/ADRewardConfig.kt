/*
 * Pairs positive and negative reward-ad option settings, each an ADRewardOptionConfig.
 */
package mt.service.ad

import androidx.annotation.Keep

@Keep
data class ADRewardConfig(val positive : ADRewardOptionConfig, val negative : ADRewardOptionConfig) {
}
