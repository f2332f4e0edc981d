package com.ai.material.pro.post.bean

/** The outcome of a pro edit's post: code 1 posted, negative failed (serverCode and msg from the server); thrown as the error of a failed upload. */
class ProMaterialUploadResult(val code: Int, val serverCode: Int, val msg: String? = null) : Exception(msg)
