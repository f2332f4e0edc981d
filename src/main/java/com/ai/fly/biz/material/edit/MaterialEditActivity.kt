package com.ai.fly.biz.material.edit

import android.os.Bundle
import app.material.interceptor.MaterialImgInputInterceptor
import androidx.lifecycle.ViewModelProvider
import com.ai.fly.R
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.biz.material.edit.localvideoedit.ad.WatermarkAdHandle
import com.ai.fly.login.LoginService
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
import rank.UserRankSource
import tv.athena.core.axis.Axis

/**
 * Host of the template editor: loads the material by its id, fetches and unpacks its template
 * package, then shows the editor on the template folder; a pro template asks for its purchase.
 * A non-member's export has the watermark unless a watched rewarded ad freed it. A made video
 * opens the result page (save and share).
 */
class MaterialEditActivity : BizBaseActivity() {
    lateinit var viewModel: MaterialEditViewModel
    lateinit var localViewModel: MaterialLocalVideoEditViewModel
    var material: MaterialItem? = null
    var templateDir: File? = null
    var editor: VideoEditFragment? = null
    /** The last exported video. */
    var exportedFile: File? = null
    /** The ad gate of the inputs (installed in InterceptorHolder for an ad-locked template). */
    private val adGate = MaterialImgInputInterceptor()
    /** The rewarded ad that frees the next export of its watermark. */
    private val watermarkAd = WatermarkAdHandle.instance
    private val isMember get() = Axis.getService(LoginService::class.java)?.isMember() == true
    var proDialog: ActionProDialog? = null

    override fun getLayoutId() = R.layout.material_edit_activity

    override fun initData(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(MaterialEditViewModel::class.java)
        viewModel.getStateEvent().observe(this) { if (it.state == LoadState.STATE_ERROR) ToastUtil.showShortText(it.msg) }
        viewModel.getMaterial().observe(this) { item -> item?.let { loadTemplate(it) } }
        viewModel.getWatermarkFreeLive().observe(this) { if (it) viewModel.applyWatermarkFree() }
        viewModel.setUserRank(UserRankSource.instance.currentRank())
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) findViewById<View>(R.id.material_edit_export).visibility = View.VISIBLE
        }
        watermarkAd.setActivity(this)
        watermarkAd.setCallback(object : WatermarkAdHandle.Callback2 {
            override fun onRewardEarned(adId: String) = viewModel.onWatermarkFreeChanged(true)
            override fun onCancel(adId: String) = viewModel.setPendingWatermarkFree(false)
        })
        localViewModel = ViewModelProvider(this).get(MaterialLocalVideoEditViewModel::class.java)
        localViewModel.liveState.observe(this) {
            when (it.state) {
                LoadState.STATE_SUCCESS -> onTemplateReady()
                LoadState.STATE_ERROR -> ToastUtil.showShortText(it.msg)
            }
        }
        viewModel.loadMaterial(intent.getStringExtra(EXTRA_BI_ID) ?: return)
    }

    /** A pro template (bi_required 2 with its goods) asks a non-member for its purchase; true when it asked. */
    private fun askProPurchase(): Boolean {
        val item = material ?: return false
        if (item.biRequired != PRO_MATERIAL || item.biGoodsExt == null || isMember) return false
        proDialog = ActionProDialog(this).apply { setMaterialItem(item) }
        proDialog!!.show()
        return true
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
        askProPurchase()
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
            showProEditEntry = material?.proEdit ?: 0
            isShowWaterMaterBtn = !isMember
            watermarkBtnListener = View.OnClickListener {
                viewModel.setPendingWatermarkFree(true)
                if (!watermarkAd.showRewardAd()) viewModel.setPendingWatermarkFree(false)
            }
        }
        editor = VideoEditFragment.create(options)
        supportFragmentManager.beginTransaction().replace(R.id.material_edit_container, editor!!).commitNow()
        findViewById<View>(R.id.material_edit_export).apply {
            visibility = View.VISIBLE
            setOnClickListener { export() }
        }
    }

    /** Exports the edited video into the app's cache: a non-member's with the watermark unless an ad freed it. */
    fun export() {
        // Filled inputs first (each tells what it lacks), then a pro template's purchase.
        if (editor?.inputFragment?.checkInputValuesValidity(true) != true || askProPurchase()) return
        val out = File(AppCacheFileUtil.getCacheDir("localVideoEdit"), "export_${material?.biId}.mp4")
        val watermark = !isMember && watermarkAd.freeTime == 0
        editor?.exportVideo(out, watermark, object : ExportCallback {
            override fun onPreExport() {}
            override fun onProgress(progress: Int) {}
            override fun onSuccess(destFile: File) {
                if (!watermark && !isMember) watermarkAd.useFreeTime()
                exportedFile = destFile
                showResult(destFile)
            }
            override fun onError(code: Int, msg: String) = ToastUtil.showShortText(msg)
            override fun onCancelExport() {}
        })
    }

    /** The result page of the made video over the editor (back returns to the editor). */
    private fun showResult(file: File) {
        editor?.pausePreview()
        findViewById<View>(R.id.material_edit_export).visibility = View.GONE
        supportFragmentManager.beginTransaction().hide(editor ?: return)
            .add(R.id.material_edit_container, MaterialImageResultFragment.newInstance(material, file.path))
            .addToBackStack(null).commit()
    }

    override fun onDestroy() {
        adGate.release()
        watermarkAd.release()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_BI_ID = "bi_id"
        private const val PRO_MATERIAL = 2
    }
}
