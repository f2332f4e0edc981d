package support

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.dralavo.commonutil.system.RuntimeContext
import com.yy.pushsvc.YYPush
import com.yy.pushsvc.core.AppInfo

/** The app's push store: the bound account, the tokens of each channel, the city for push. */
object PushTokenStore {
    private var prefs: SharedPreferences? = null

    fun initStore(application: Application) {
        prefs = application.getSharedPreferences("push_token_store", Context.MODE_PRIVATE)
    }

    private fun store(): SharedPreferences =
        prefs ?: RuntimeContext.getContext().getSharedPreferences("push_token_store", Context.MODE_PRIVATE).also { prefs = it }

    fun saveUid(uid: String) = store().edit().putString("uid", uid).apply()

    fun loadUid(): String? = store().getString("uid", null)?.takeIf { it.isNotEmpty() }

    fun updateToken(channelType: String?, token: String) {
        if (channelType != null) store().edit().putString("token_$channelType", token).apply()
    }

    fun loadToken(channelType: String): String? = store().getString("token_$channelType", null)

    fun removeToken(channelType: String) = store().edit().remove("token_$channelType").apply()

    /** Keeps the city and hands it to the push core, which reports it with the device's tokens. */
    fun saveCity(city: String) {
        store().edit().putString("city", city).apply()
        YYPush.getInstace().setLocation(city)
    }

    /** Whether the push core's extended reports are on (the option that the app set). */
    fun isReportExtEnabled(): Boolean = AppInfo.instance().optConfig.optEnableExtReport
}
