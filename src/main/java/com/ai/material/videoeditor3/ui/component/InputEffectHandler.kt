/*
 * Applies a user-selected effect to a template by registering file replacements with a
 * ModificationCollector. handle compares the template's effect input with the selected effect. The
 * UI-info file and the video are registered as source-to-target replacements. The effect folder is
 * copied and then registered in place. bindVideoInputBean must run before handle, because the
 * video step reads the bound bean. Only a failed folder copy stops the chain, through
 * listener.onFailure; every other outcome calls proceed to hand on to the next task.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import androidx.annotation.StringRes
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.pojo.VideoInputBean
import com.yy.bi.videoeditor.utils.FileUtil
import java.io.File
import logging.errorWithThrowable

class InputEffectHandler(val context: Context, val inputResourcePath: String) :
    InputComponentTask<InputEffectComponent>() {
    /**
     * Set only by bindVideoInputBean; reading it earlier throws, and the video step's catch turns
     * that into a logged error.
     */
    private lateinit var videoInputBean: VideoInputBean
    /**
     * Resolves a template-relative path against inputResourcePath; callers force the result
     * non-null with !!, so a null result surfaces as an exception inside their try block.
     */
    private fun resolveResPath(relativePath: String?): String? {
        return VideoEditOptions.getResAbsolutePath(inputResourcePath, relativePath)
    }

    private fun getStringRes(@StringRes id: Int): String {
        return context.getString(id)
    }

    override fun handle(
        inputComponent: InputEffectComponent,
        listener: ComponentTaskListener,
        modificationCollector: ModificationCollector,
    ) {
        // 处理输入滤镜组件
        // 1. 复制资源文件到待导出项目所在路径

        // 1.2 处理ui信息文件
        val inputEffectBean = inputComponent.inputBean
        // When no effect is selected, nothing is copied or registered and the chain goes on.
        inputComponent.selectedItem?.let { selectedEffect ->

            try {
                // The template's UI-info file is the one replaced and the selected effect's file
                // is the replacement; a failure here is only logged and the later steps still run.
                val sourceFile = File(resolveResPath(inputEffectBean.uiinfoPath)!!)
                val targetFile = File(resolveResPath(selectedEffect.uiinfoPath)!!)
                modificationCollector.addModificationByFile(
                    sourceFile,
                    targetFile
                )
            } catch (e: Exception) {
                errorWithThrowable(
                    TAG,
                    "failed to handle uiinfo, ${selectedEffect.uiinfoPath} and ${inputEffectBean.uiinfoPath}",
                    e
                )
            }

            // 1.3 处理视频
            try {
                // The template's video path comes from the bound VideoInputBean, not from the
                // effect's input bean.
                val sourceFile = File(resolveResPath(videoInputBean.videoPath)!!)
                val targetFile = File(resolveResPath(selectedEffect.videoPath)!!)
                modificationCollector.addModificationByFile(
                    sourceFile,
                    targetFile
                )
            } catch (e: Exception) {
                errorWithThrowable(
                    TAG,
                    "failed to handle file, ${selectedEffect.uiinfoPath} and ${inputEffectBean.uiinfoPath}",
                    e
                )
            }

            // 1.4 复制整个文件夹
            try {
                val sourceFile = File(resolveResPath(inputEffectBean.path)!!)
                val targetFile = File(resolveResPath(selectedEffect.path)!!)
                // The selected effect's folder is passed first and the template's folder second;
                // the template folder is then registered as modified in place.
                FileUtil.copy(targetFile, sourceFile)
                modificationCollector.addModificationByFile(
                    sourceFile,
                    sourceFile
                )
            } catch (e: Exception) {
                errorWithThrowable(
                    TAG,
                    "failed to handle file, ${selectedEffect.path} and ${inputEffectBean.path}",
                    e
                )
                AppServices.getInstance().getErrorReporter().report(e)
                // Only this step aborts: the listener gets a localized copy-fail message with no
                // ProcessResult, and proceed is not called.
                listener.onFailure(
                    inputComponent, VideoEditException(
                        getStringRes(R.string.video_editor_video_exception_copy_fail2),
                        e
                    ), null
                )
                // Leaves the let block with Unit, which is non-null, so the elvis branch below
                // does not call proceed a second time.
                return@let
            }
            proceed()
        } ?: proceed()
    }

    fun bindVideoInputBean(videoInputBean: VideoInputBean) {
        this.videoInputBean = videoInputBean
    }


    companion object {
        private const val TAG = "InputEffectHandler"
    }
}
