/*
 * Sets up the maker screen: it hands the intent's session config to a shared
 * TemplateMakerViewModel, wires the preview and adjust fragments, fills the effect panel pager,
 * and mirrors every effect the ViewModel emits into both fragments. The done button runs export
 * and then post in sequence. The exported path is kept in a local until the post's result arrives,
 * and that result decides between showing the share list and enabling the button again. Only
 * transforms reported by the adjust fragment reach the preview; its other events are ignored.
 */
package com.dralavo.templatemaker.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.templatemaker.CustomTmpResultShareHelper
import com.dralavo.templatemaker.R
import com.dralavo.templatemaker.bean.EffectCate
import com.dralavo.templatemaker.bean.EffectWrapper
import com.dralavo.templatemaker.bean.TemplateSessionConfig
import com.dralavo.templatemaker.export.ExportVideoCallback
import com.dralavo.templatemaker.post.CustomServiceViewModel
import com.dralavo.templatemaker.post.bean.CustomTmpPostParam
import com.dralavo.templatemaker.ui.editpanel.adjust.TmEditAdjustFragment
import com.dralavo.templatemaker.ui.editpanel.preview.TmEditPreviewFragment
import com.dralavo.templatemaker.ui.effectpanel.TmEffectMainPagerAdapter
import java.io.File

/**
 * The template maker's screen, opened on a session config (the background video and the effects' inputs): the preview
 * with the adjust view over it, which moves the effects; `effectPanelFl` holds the effect panel, whose picked effects join
 * the preview. Done exports the video, posts it as a custom template and then offers its share.
 */
class TemplateMakerActivity : AppCompatActivity(), TmEditAdjustFragment.Listener {

    /**
     * Read from the intent again on each access; null when the extra is missing or of another
     * type.
     */
    val config: TemplateSessionConfig? get() = intent.getSerializableExtra(EXTRA_CONFIG) as? TemplateSessionConfig
    lateinit var preview: TmEditPreviewFragment
    lateinit var adjust: TmEditAdjustFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned on every create, so after a recreate the retained ViewModel is given the same
        // config again.
        val viewModel = ViewModelProviders.of(this).get(TemplateMakerViewModel::class.java).also { it.config = config }
        setContentView(R.layout.activity_template_maker)
        preview = supportFragmentManager.findFragmentById(R.id.previewFragment) as TmEditPreviewFragment
        adjust = (supportFragmentManager.findFragmentById(R.id.adjustFragment) as TmEditAdjustFragment).also { it.listener = this }
        // The effect panel: a page of effects for each category.
        val names = resources.getStringArray(R.array.tm_effect_cate_names)
        // With attachToRoot true, inflate returns effectPanelFl itself, and the pager is then
        // looked up inside it.
        val effectPager = layoutInflater.inflate(R.layout.tm_effect_panel, findViewById<FrameLayout>(R.id.effectPanelFl), true).findViewById<ViewPager>(R.id.effectPager)
        // Types and names are paired by index, so both string arrays must have the same order; a
        // names array shorter than the types array throws.
        effectPager.adapter = TmEffectMainPagerAdapter(supportFragmentManager).also { pager ->
            pager.effectCates = resources.getStringArray(R.array.tm_effect_cate_types).mapIndexed { i, type -> EffectCate(type, names[i]) }
        }
        // When videoInfo is still null, the adjust size is left as it was and the effects are
        // added anyway. As LiveData, this list is delivered again to the new observer after a
        // recreate.
        viewModel.effects.observe(this) { effects ->
            viewModel.videoInfo?.let { adjust.setVideoSize(it.width, it.height) }
            effects.forEach {
                preview.addEffect(it)
                adjust.addEffect(it.wrapper, 2)
            }
        }
        // Each picked effect is added to both fragments, so the preview and the adjust view keep
        // one entry per effect.
        viewModel.pickedEffect.observe(this) {
            preview.addEffect(it)
            adjust.addEffect(it.wrapper, 2)
        }
        val done = findViewById<View>(R.id.doneBtn)
        val post = ViewModelProviders.of(this).get(CustomServiceViewModel::class.java)
        // Holds the exported file's path between the export callback and the post result; null
        // means no post is awaited.
        var exported: String? = null
        done.setOnClickListener {
            // Enabled again only on export or post failure; after a successful post it stays
            // disabled.
            done.isEnabled = false
            // A timestamped name in the cache's video_download folder gives each export its own
            // file; mkdirs creates the folder on first use.
            val out = File(cacheDir, "video_download/tm_${System.currentTimeMillis()}.mp4").apply { parentFile?.mkdirs() }
            preview.exportVideo(out.path, 30, true, object : ExportVideoCallback<String> {
                override fun onProgress(progress: Float) {}
                override fun onSuccess(result: String) {
                    exported = result
                    val version = packageManager.getPackageInfo(packageName, 0).versionName
                    // The post carries the ViewModel's effect list as JSON, the background video
                    // id (0 without a config), the app's version name, and both the source and
                    // exported video paths.
                    post.startPost(CustomTmpPostParam(viewModel.templateConfig(), config?.bgVideoId ?: 0, version, config?.bgVideoPath, result))
                }
                override fun onFailure(code: Int, message: String?) {
                    ToastUtil.showToast(R.string.tm_export_failed)
                    done.isEnabled = true
                }
            })
        }
        // The post's outcome (1 posted, below 0 failed) is taken once for each export.
        post.resultLiveData.observe(this) {
            // Any result that arrives while no export path is pending is dropped, including a
            // value LiveData replays when the observer attaches.
            val path = exported ?: return@observe
            // Code 1 shows the share list for the exported file; codes below 0 report failure and
            // free the button; any other code, such as 0, returns early and keeps the path,
            // waiting for a later result.
            if (it.resultCode == 1) {
                val shareRv = findViewById<RecyclerView>(R.id.shareRv).apply { visibility = View.VISIBLE }
                CustomTmpResultShareHelper(this).withRecyclerView(shareRv).apply { setFilePath(path) }.setupRecyclerView()
            } else if (it.resultCode < 0) {
                ToastUtil.showToast(R.string.tm_post_failed)
                done.isEnabled = true
            } else return@observe
            // Clearing the path makes each outcome count once, so a later value from the same post
            // is ignored.
            exported = null
        }
    }

    /**
     * The adjust fragment reports a changed effect transform, and the preview applies that
     * effect's filter again with it.
     */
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
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
