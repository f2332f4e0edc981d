/*
 * Gson fills data from the "data" key, and fills code and msg through the base envelope.
 */
package com.ai.fly.base.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** The answer of vfly/ckAbInfo. */
@Keep
class ABTestDataRsp : BasicRestResponse() {
    @SerializedName("data")
    var data: ABTestData? = null
}
