package com.dralavo.templatemaker.bean

import java.io.Serializable

/** What the template maker opens with: the background video (its id and downloaded file) and the effects' inputs. */
class TemplateSessionConfig private constructor(val bgVideoId: Long, val bgVideoPath: String?, val effectConfigs: List<EffectConfig>) : Serializable {

    class Builder(private val bgVideoId: Long, private val bgVideoPath: String?) {
        private val effects = ArrayList<EffectConfig>()

        fun addEffectConfig(config: EffectConfig) = apply { effects.add(config) }

        fun build() = TemplateSessionConfig(bgVideoId, bgVideoPath, ArrayList(effects))
    }
}
