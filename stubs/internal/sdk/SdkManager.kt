// Stand-in for the alrebex ad SDK's core: its start, its ad server client (offers, unit settings, events), its store and the host's calls.
package internal.sdk

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.alrebex.cache.database.dao.BannerDao
import com.alrebex.cache.database.dao.InterstitialDao
import com.alrebex.cache.database.dao.NativeDao
import com.alrebex.cache.database.dao.RewardVideoDao
import com.alrebex.cache.database.dao.SettingDao
import com.alrebex.cache.database.dao.SplashDao
import com.alrebex.core.banner.RXBannerView
import com.alrebex.core.interactivead.activity.RXBrowserActivity
import com.alrebex.core.interstitial.RXInterstitialActivity
import com.alrebex.core.native_.RXNativeView
import com.alrebex.core.reward.RXRewardVideoActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.yy.mobile.http.HostInterceptor
import internal.sdk.ad.browser.BrowserCache
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import sdk.ad.api.banner.RXBanner
import sdk.core.ad.model.entity.Interstitial
import sdk.core.ad.model.entity.NativeOffer
import sdk.core.ad.model.entity.OfferBanner
import sdk.core.api.nativead.NativeAd
import sdk.core.cache.db.entity.AdOffer
import sdk.core.cache.db.entity.OfferSplash
import sdk.core.cache.db.entity.UnitSetting
import sdk.core.control.controller.AdController
import sdk.core.control.manager.AdManager
import sdk.common.reward.control.ControllerFactory
import sdk.core.storage.database.Database
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/** The host's listener of a full-screen ad (video interstitial, rewarded video). */
interface RxAdListener {
    fun onShow(unitId: String) {}
    fun onClick(unitId: String) {}
    fun onReward(unitId: String) {}
    fun onClose(unitId: String) {}
    fun onFailure(unitId: String, msg: String) {}
}

/**
 * Started by the SDK's provider: opens the store and asks the ad server (the placeholder host
 * below, pointed at this machine by [HostInterceptor]) for the unit settings. [load] fetches an
 * offer of a unit with its setting into the store; the host then shows it.
 */
class SdkManager private constructor() {
    lateinit var app: Application
        private set
    lateinit var database: Database
        private set
    private val main = Handler(Looper.getMainLooper())
    private val worker = Executors.newSingleThreadExecutor()
    private val sender = Executors.newSingleThreadExecutor()
    private val http = OkHttpClient.Builder().addInterceptor(HostInterceptor()).build()
    private val gson = Gson()
    private val loaded = ConcurrentHashMap<String, AdOffer>()

    @Synchronized
    fun init(application: Application) {
        if (::app.isInitialized) return
        app = application
        database = Database(application)
        worker.execute {
            try {
                val list = get("rsdk/settings").getAsJsonArray("data")
                val dao = SettingDao(database)
                list.forEach { dao.saveOrUpdate(gson.fromJson(it, UnitSetting::class.java)) }
            } catch (e: Exception) {
                Log.w(TAG, "settings not fetched: $e")
            }
        }
    }

    /** Fetches an offer of the unit and its setting into the store; [callback] hears on the main thread whether one came. */
    fun load(unitId: String, callback: (Boolean) -> Unit) {
        worker.execute {
            val ok = try {
                val data = get("rsdk/offer?unit_id=$unitId").getAsJsonObject("data")
                val setting = gson.fromJson(data.get("setting"), UnitSetting::class.java)
                setting.unitId = unitId
                SettingDao(database).saveOrUpdate(setting)
                val offer = gson.fromJson(data.get("offer"), FORMATS.getValue(data.get("format").asString))
                offer.unitId = unitId
                offer.cacheTime = System.currentTimeMillis()
                when (offer) {
                    is OfferBanner -> BannerDao(database).saveBanner(offer)
                    is NativeOffer -> NativeDao(database).insertNative(offer)
                    is OfferSplash -> SplashDao(database).saveOrUpdate(offer)
                    is Interstitial -> InterstitialDao(database).saveInterstitial(offer)
                    else -> RewardVideoDao(database).saveOrUpdate(offer)
                }
                loaded[unitId] = offer
                event("rx_load_success", offer)
                true
            } catch (e: Exception) {
                Log.w(TAG, "no offer for $unitId: $e")
                send("rx_load_fail", mapOf("unit_id" to unitId, "msg" to e.toString()))
                false
            }
            main.post { callback(ok) }
        }
    }

    /** The loaded banner of the unit, as stored, ready to render. */
    fun banner(context: Context, unitId: String): RXBanner? {
        val offer = loaded[unitId] as? OfferBanner ?: return null
        val stored = BannerDao(database).findBanner(offer.offerId, unitId) ?: return null
        return RXBannerView(UUID.randomUUID().toString(), stored, context)
    }

    /** The loaded native ad of the unit, if the store holds it, ready to render. */
    fun nativeAd(context: Context, unitId: String): NativeAd? {
        val offer = loaded[unitId] as? NativeOffer ?: return null
        if (!NativeDao(database).hasNative(offer.uniqueId)) return null
        return RXNativeView(UUID.randomUUID().toString(), offer, context)
    }

    /** Opens the video interstitial of the unit; false when the store holds no offer for it. */
    fun showInterstitial(context: Context, unitId: String, listener: RxAdListener?): Boolean {
        if (InterstitialDao(database).findInterstitialByUnit(unitId) == null) return false
        AdManager.putController(unitId, AdController(unitId, listener))
        start(context, RXInterstitialActivity::class.java, unitId)
        return true
    }

    /** Opens the rewarded video of the unit; false when the store holds no offer for it. */
    fun showRewardVideo(context: Context, unitId: String, listener: RxAdListener?): Boolean {
        if (RewardVideoDao(database).findByUnitId(unitId) == null) return false
        listener?.let { ControllerFactory.register(unitId, it) }
        start(context, RXRewardVideoActivity::class.java, unitId)
        return true
    }

    fun start(context: Context, activity: Class<*>, unitId: String) {
        context.startActivity(Intent(context, activity).putExtra("unit_id", unitId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun setting(unitId: String): UnitSetting? = SettingDao(database).findByUnitId(unitId)

    fun defaultSetting(): UnitSetting = SettingDao(database).getDefaultSetting("default")

    /** A click on an offer: reported, then its page opens in the in-app browser. */
    fun click(offer: AdOffer) {
        event("rx_click", offer)
        BrowserCache.dataMap[offer.uniqueId] = offer
        app.startActivity(
            Intent(app, RXBrowserActivity::class.java)
                .putExtra("param_url", offer.clickUrl)
                .putExtra("unityid", offer.unitId)
                .putExtra("uniquely_id", offer.uniqueId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun event(name: String, offer: AdOffer?, msg: String = "", unitId: String = offer?.unitId ?: "") =
        send(name, mapOf("unit_id" to unitId, "offer_id" to offer?.offerId, "unique_id" to offer?.uniqueId, "msg" to msg))

    /** Sends an event to the ad server's event log, in the background. */
    fun send(name: String, fields: Map<String, Any?>) {
        val form = FormBody.Builder().add("event", name)
        fields.forEach { (k, v) -> if (v != null) form.add(k, v.toString()) }
        sender.execute {
            try {
                http.newCall(Request.Builder().url(BASE + "rsdk/event").post(form.build()).build()).execute().close()
            } catch (e: Exception) {
                Log.w(TAG, "event $name not sent: $e")
            }
        }
    }

    private fun get(path: String): JsonObject {
        http.newCall(Request.Builder().url(BASE + path).build()).execute().use { response ->
            check(response.isSuccessful) { "HTTP ${response.code}" }
            val json = gson.fromJson(response.body!!.string(), JsonObject::class.java)
            check(json.get("code").asInt == 0) { json.get("msg")?.asString ?: "refused" }
            return json
        }
    }

    companion object {
        private const val TAG = "RSDK"
        private const val BASE = "https://rsdk.example/"
        private val FORMATS = mapOf(
            "banner" to OfferBanner::class.java, "native" to NativeOffer::class.java, "splash" to OfferSplash::class.java,
            "interstitial" to Interstitial::class.java, "reward" to AdOffer::class.java
        )
        private val INSTANCE = SdkManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
