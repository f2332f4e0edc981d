/*
 * Declares a configuration service that starts from a context and a nullable channel and reports
 * when it has finished starting, either directly or as LiveData.
 */
package mt.service.appconfig

import android.content.Context
import androidx.annotation.Keep
import androidx.lifecycle.LiveData

@Keep
interface IAppConfigService {

    fun init(context: Context, channel: String?)

    fun isInitFinish(): Boolean

    fun isInitLiveData(): LiveData<Boolean>
}
