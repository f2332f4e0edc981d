package com.dralavo.templatemaker.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.dralavo.templatemaker.R
import com.dralavo.templatemaker.bean.EffectCate
import com.dralavo.templatemaker.bean.EffectWrapper
import com.dralavo.templatemaker.bean.TemplateSessionConfig
import com.dralavo.templatemaker.ui.editpanel.adjust.TmEditAdjustFragment
import com.dralavo.templatemaker.ui.editpanel.preview.TmEditPreviewFragment
import com.dralavo.templatemaker.ui.effectpanel.TmEffectMainPagerAdapter

/**
 * The template maker's screen, opened on a session config (the background video and the effects' inputs): the preview
 * with the adjust view over it, which moves the effects; `effectPanelFl` holds the effect panel.
 */
class TemplateMakerActivity : AppCompatActivity(), TmEditAdjustFragment.Listener {

    val config: TemplateSessionConfig? get() = intent.getSerializableExtra(EXTRA_CONFIG) as? TemplateSessionConfig
    lateinit var preview: TmEditPreviewFragment
    lateinit var adjust: TmEditAdjustFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProviders.of(this).get(TemplateMakerViewModel::class.java).also { it.config = config }
        setContentView(R.layout.activity_template_maker)
        preview = supportFragmentManager.findFragmentById(R.id.previewFragment) as TmEditPreviewFragment
        adjust = (supportFragmentManager.findFragmentById(R.id.adjustFragment) as TmEditAdjustFragment).also { it.listener = this }
        // The effect panel: a page of effects for each category.
        val names = resources.getStringArray(R.array.tm_effect_cate_names)
        val effectPager = layoutInflater.inflate(R.layout.tm_effect_panel, findViewById<FrameLayout>(R.id.effectPanelFl), true).findViewById<ViewPager>(R.id.effectPager)
        effectPager.adapter = TmEffectMainPagerAdapter(supportFragmentManager).also { pager ->
            pager.effectCates = resources.getStringArray(R.array.tm_effect_cate_types).mapIndexed { i, type -> EffectCate(type, names[i]) }
        }
        viewModel.effects.observe(this) { effects ->
            viewModel.videoInfo?.let { adjust.setVideoSize(it.width, it.height) }
            effects.forEach {
                preview.addEffect(it)
                adjust.addEffect(it.wrapper, 2)
            }
        }
    }

    override fun onEffectTransformed(effectWrapper: EffectWrapper) = preview.applyEffectFilter(effectWrapper)

    override fun onEffectDeselected(effectWrapper: EffectWrapper?) {}

    override fun onEffectSelected(effectWrapper: EffectWrapper) {}

    override fun onEffectMoved(effectWrapper: EffectWrapper) {}

    override fun onEffectReleased(effectWrapper: EffectWrapper) {}

    override fun onEffectDragged(effectWrapper: EffectWrapper) {}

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
