package com.dralavo.templatemaker.bean

import java.io.Serializable

/** One effect's input of a template session: the picked file and its type (1 image, 2 video). */
class EffectConfig private constructor(val inputPath: String?, val inputType: Int) : Serializable {

    class Builder {
        private var inputPath: String? = null
        private var inputType = 1

        fun setInputPath(path: String?) = apply { inputPath = path }

        fun setInputType(type: Int) = apply { inputType = type }

        fun build() = EffectConfig(inputPath, inputType)
    }
}
