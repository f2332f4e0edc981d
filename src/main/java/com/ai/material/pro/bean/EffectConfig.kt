package com.ai.material.pro.bean

/** How an effect is added: its item, its input's path and type (0 none, 1 image, 2 video) and cutout status. */
class EffectConfig private constructor(val item: EffectItem, val inputPath: String?, val inputType: Int, val cutoutStatus: Int) {

    class Builder {
        private var item: EffectItem? = null
        private var inputPath: String? = null
        private var inputType = 0
        private var cutoutStatus = 0

        fun setInputPath(path: String?) = apply { inputPath = path }
        fun setInputType(type: Int) = apply { inputType = type }
        fun setEffectItem(effectItem: EffectItem) = apply { item = effectItem }
        fun setCutoutStatus(status: Int) = apply { cutoutStatus = status }
        fun build() = EffectConfig(item!!, inputPath, inputType, cutoutStatus)
    }
}
