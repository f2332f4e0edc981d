package com.ai.material.pro.bean

import java.io.Serializable

/** What the post of a pro edit sends: the template's ids, config and version, the exported video and the material zip. */
class ProMaterialPostParam(
    var bid: String = "",
    var patternId: String? = null,
    var config: String = "",
    var minVersion: String? = null,
    var effectResultVideoPath: String? = null,
    var proMaterialLocalPath: String? = null
) : Serializable
