/*
 * Holds one process-wide ad service and creates it lazily, by reflection, from a registered class.
 * start picks the class from AdIdConfig.platform, registers it, and initialises the instance that
 * getAdService returns. setAdServiceClass must run before getAdService; otherwise getAdService
 * logs an error and returns null. Registering a different class drops the cached instance, so the
 * next lookup builds a new one.
 */
package adservice

import android.util.Log
import app.ads.AdIdConfig
import app.context.ContextProvider
import com.dralavo.ad.AdService

open class AdServiceFactory {
    /**
     * Volatile because the return at the end of getAdService reads this outside the lock.
     */
    @Volatile
    private var service: AdService? = null

    /** The live ad service, for Kotlin callers that read it as a property. */
    val adService: AdService?
        @JvmName("adService") get() = getAdService()
    private var adServiceClass: Class<out AdService>? = null

    companion object {
        private var instance =
            AdServiceFactory()

        @JvmStatic
        fun getInstance(): AdServiceFactory {
            return this.instance
        }
    }

    fun setAdServiceClass(AdServiceClass: Class<out AdService>?) {
        // Another implementation replaces the live one at the next getAdService.
        if (AdServiceClass != null && AdServiceClass != this.adServiceClass) service = null
        this.adServiceClass = AdServiceClass
    }

    /**
     * Called at start: registers the implementation of AdIdConfig.platform ("GP" for AdMob, else
     * TopOn) and starts it.
     */
    fun start(context: ContextProvider, isDebugModel: Boolean?) {
        setAdServiceClass(
            if (AdIdConfig.platform == "GP") app.ads.bridge.AdServiceImpl::class.java
            else quadalin.AdServiceImpl::class.java
        )
        getAdService()?.init(context, isDebugModel)
    }

    fun getAdService(): AdService? {
        try {
            synchronized(this) {
                val adServiceClassType = this.adServiceClass
                if (service == null &&
                    adServiceClassType != null
                ) {
                    // Uses the no-argument constructor; an InstantiationException or
                    // IllegalAccessException here makes the method return null.
                    service = adServiceClassType.newInstance()
                } else if (adServiceClass == null) {
                    // Thrown on purpose so the NullPointerException branch logs and returns null
                    // when no class is registered.
                    throw NullPointerException()
                }
            }
            return service
        } catch (e: NullPointerException) {
            Log.e("AdServiceFactory", "请先调用registerAdClass传入AdService实现的class")
            return null
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
            return null
        } catch (e: InstantiationException) {
            e.printStackTrace()
            return null
        }
    }
}
