/*
 * Entry point that opens TemplateMakerActivity with a session config and then asks the runtime for
 * garbage collection.
 */
package com.dralavo.templatemaker

import android.content.Context
import com.dralavo.templatemaker.bean.TemplateSessionConfig
import com.dralavo.templatemaker.ui.TemplateMakerActivity

class TemplateMakerLauncher {
    companion object {

        /**
         * 外部入口
         */
        @JvmStatic
        fun start(context: Context, templateConfig: TemplateSessionConfig) {
            // The activity is started before the collection request; Runtime.gc() is only a hint,
            // which the runtime may ignore.
            TemplateMakerActivity.start(context, templateConfig)
            // 主动请求GC
            Runtime.getRuntime().gc()
        }
    }
}
