/*
 * Declares a service that takes a BillingConfig through setBillingConfig and exposes typed billing
 * settings: SKU ids, a public key string, a style number, text lists and raw config strings.
 */
package mt.service.billing

import androidx.annotation.Keep
import config.BillingConfig

@Keep
interface IBillingConfigService {
    fun setBillingConfig(config: BillingConfig)

    fun showFrreTry(): Boolean

    fun getCurrentSkuId(): String

    fun getHistorySkuId(): String

    fun getPlayBillingBase64EncodePublicKey(): String

    fun getVideoSort(): String

    fun getSubStyle(): Int

    fun getStyle2IntroTextList(): List<String>

    fun getFreeTryIntfoTextList(): List<String>

    fun getPlaybillingConfig(): String

    fun getThirdPartyBillingConfig(): String

    fun getProxyConfig(): String
}
