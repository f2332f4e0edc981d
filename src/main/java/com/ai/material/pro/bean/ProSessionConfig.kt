package com.ai.material.pro.bean

/** What a pro edit session opens: the template (material and pattern ids) and its unpacked folder. */
class ProSessionConfig private constructor(val materialId: String, val patternId: String?, val inputResourcePath: String) {

    class Builder {
        private var materialId = ""
        private var patternId: String? = null
        private var inputResourcePath = ""

        fun materialId(id: String) = apply { materialId = id }
        fun patternId(id: String?) = apply { patternId = id }
        fun inputResourcePath(path: String) = apply { inputResourcePath = path }
        fun build() = ProSessionConfig(materialId, patternId, inputResourcePath)
    }
}
