/*
 * Declares push setup with a Context and handling of a possibly null launch Intent inside an
 * Activity.
 */
package mt.service.push

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.Keep

@Keep
interface IPushService {

    fun init(context: Context)

    /**
     * 处理推送之后的实现逻辑
     */
    fun handleLaunchIntent(activity: Activity, intent: Intent?)
}
