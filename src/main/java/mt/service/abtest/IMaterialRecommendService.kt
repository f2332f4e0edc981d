/*
 * Contract returning a recommendation View for an Activity, or null.
 */
package mt.service.abtest

import android.app.Activity
import android.view.View
import androidx.annotation.Keep

/**
 * 素材推荐
 */
@Keep
interface IMaterialRecommendService {

    fun createLayout(activity: Activity): View?

}
