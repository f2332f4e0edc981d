package com.ai.fly.biz.material.edit

import android.os.Bundle
import app.material.interceptor.MaterialImgInputInterceptor
import androidx.lifecycle.ViewModelProvider
import com.ai.fly.R
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.common.mvvm.LoadState
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.PrefsUtil
import com.dralavo.commonutil.util.ToastUtil
import android.view.View
import com.ai.material.videoeditor3.ui.VideoEditFragment
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import export.ExportCallback
import java.io.File

/**
 * Host of the template editor: loads the material by its id, fetches and unpacks its template
 * package, then shows the editor on the template folder.
 */
class MaterialEditActivity : BizBaseActivity() {
    lateinit var localViewModel: MaterialLocalVideoEditViewModel
    var material: MaterialItem? = null
    var templateDir: File? = null
    var editor: VideoEditFragment? = null
    /** The last exported video. */
    var exportedFile: File? = null
    /** The ad gate of the inputs (installed in InterceptorHolder for an ad-locked template). */
    private val adGate = MaterialImgInputInterceptor()

    override fun getLayoutId() = R.layout.material_edit_activity

    override fun initData(savedInstanceState: Bundle?) {
        localViewModel = ViewModelProvider(this).get(MaterialLocalVideoEditViewModel::class.java)
        localViewModel.liveState.observe(this) {
            when (it.state) {
                LoadState.STATE_SUCCESS -> onTemplateReady()
                LoadState.STATE_ERROR -> ToastUtil.showShortText(it.msg)
            }
        }
        val biId = intent.getStringExtra(EXTRA_BI_ID) ?: return
        localViewModel.newCall(localViewModel.service.getMaterialById(biId)) { result ->
            result.data?.data?.firstOrNull()?.let { loadTemplate(it) }
                ?: ToastUtil.showShortText(result.data?.msg ?: getString(R.string.app_load_failed))
        }
    }

    private fun loadTemplate(item: MaterialItem) {
        material = item
        adGate.setActivity(this)
        adGate.setMaterial(item)
        adGate.preloadAd()
        // The export's watermark shows the template's id ("Search ID:").
        PrefsUtil.putString("key_material_id", item.biId)
        val root = AppCacheFileUtil.getCacheDir("localVideoEdit") ?: return
        templateDir = File(root, item.biId)
        localViewModel.reportMakeMaterialStart(item.biId)
        localViewModel.startExport(0, 0, item.biUrl, File(root, "fonts").path, templateDir!!.path)
    }

    /** Opens the editor on the unpacked template: its inputs, clip and effect from its uiinfo.conf. */
    private fun onTemplateReady() {
        val dir = templateDir ?: return
        if (supportFragmentManager.findFragmentById(R.id.material_edit_container) != null) return
        val uiInfo = try {
            UIInfoConf.fromFile(File(dir, "uiinfo.conf"))
        } catch (e: Exception) {
            ToastUtil.showShortText(getString(R.string.app_load_failed))
            return
        }
        val options = VideoEditOptions().apply {
            materialId = material?.biId
            materialName = material?.biName
            inputResourcePath = dir.absolutePath
            inputBeanList = uiInfo.inputList
            videoInputBean.videoPath = uiInfo.videoPath
            videoInputBean.videoEffect = uiInfo.videoEffect
            isUseSoftwareEncoder = AppServices.getInstance().isUseSoftwareEncoder
        }
        editor = VideoEditFragment.create(options)
        supportFragmentManager.beginTransaction().replace(R.id.material_edit_container, editor!!).commitNow()
        findViewById<View>(R.id.material_edit_export).apply {
            visibility = View.VISIBLE
            setOnClickListener { export() }
        }
    }

    /** Exports the edited video, with the watermark, into the app's cache. */
    fun export() {
        val out = File(AppCacheFileUtil.getCacheDir("localVideoEdit"), "export_${material?.biId}.mp4")
        editor?.exportVideo(out, true, object : ExportCallback {
            override fun onPreExport() {}
            override fun onProgress(progress: Int) {}
            override fun onSuccess(destFile: File) {
                exportedFile = destFile
            }
            override fun onError(code: Int, msg: String) = ToastUtil.showShortText(msg)
            override fun onCancelExport() {}
        })
    }

    override fun onDestroy() {
        adGate.release()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_BI_ID = "bi_id"
    }
}
