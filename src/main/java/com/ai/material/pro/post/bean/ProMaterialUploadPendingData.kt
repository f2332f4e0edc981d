package com.ai.material.pro.post.bean

import com.ai.material.pro.bean.ProMaterialPostParam

/** A post of a pro edit that waits for its uploads. */
class ProMaterialUploadPendingData(val param: ProMaterialPostParam)
