package com.dralavo.templatemaker.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dralavo.templatemaker.bean.TemplateSessionConfig

/** The template maker's screen, opened on a session config: the background video and the effects' inputs. */
class TemplateMakerActivity : AppCompatActivity() {

    val config: TemplateSessionConfig? get() = intent.getSerializableExtra(EXTRA_CONFIG) as? TemplateSessionConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = config?.let { c -> (listOf(c.bgVideoPath) + c.effectConfigs.map { it.inputPath }).joinToString("\n") }
        })
    }

    companion object {
        const val EXTRA_CONFIG = "template_session_config"

        @JvmStatic
        fun start(context: Context, config: TemplateSessionConfig) {
            val intent = Intent(context, TemplateMakerActivity::class.java).putExtra(EXTRA_CONFIG, config)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
