/*
 * Declares a single network setup entry point that takes a Context.
 */
package mt.service.http

import android.content.Context
import androidx.annotation.Keep

@Keep
interface INetworkService {

    fun init(context: Context)
}
