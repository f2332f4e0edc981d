package com.ai.fly.biz.material.edit

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.ai.fly.R
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.common.mvvm.LoadState
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.ToastUtil
import java.io.File

/**
 * Host of the template editor: loads the material by its id, fetches and unpacks its template
 * package, then shows the editor on the template folder.
 */
class MaterialEditActivity : BizBaseActivity() {
    lateinit var localViewModel: MaterialLocalVideoEditViewModel
    var material: MaterialItem? = null
    var templateDir: File? = null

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
        val root = AppCacheFileUtil.getCacheDir("localVideoEdit") ?: return
        templateDir = File(root, item.biId)
        localViewModel.reportMakeMaterialStart(item.biId)
        localViewModel.startExport(0, 0, item.biUrl, File(root, "fonts").path, templateDir!!.path)
    }

    private fun onTemplateReady() {
    }

    companion object {
        const val EXTRA_BI_ID = "bi_id"
    }
}
