/*
 * Contract to open sharing for an image or video path; the start calls accept a null Context.
 */
package mt.service.abtest

import android.content.Context
import androidx.annotation.Keep

@Keep
interface IShareService {

    fun startShareActivityByImage(context: Context?,imagePath: String)

    fun startShareActivityByVideo(context: Context?, videoPath: String)

    fun init(context: Context)

}
