package startup

import android.os.Build
import com.ycloud.api.config.DavinciLog
import encodeconfig.EncodeParamResolver

/** Makes sure the media SDK has its start settings before a screen uses it, also when the app was not started through MainActivity. */
object StartupHelper {
    @JvmStatic
    fun ensureInitialized() {
        if (DavinciLog.getInstance().encodeParams == null) DavinciLog.getInstance().setEncodeParams(EncodeParamResolver.getEncodeParams(Build.MODEL))
    }
}
