/*
 * Hosts the pro editor. It reads the options and the user's inputs from the intent into a shared
 * view model, inflates the layout holding the edit fragment, and on back returns the panel's
 * inputs as its result. When it finishes, it closes the edit session and releases its use of the
 * timeline.
 */
package com.ai.material.pro.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.ai.material.pro.ProVideoEditorAPI
import com.ai.material.pro.ProVideoOptions
import com.ai.material.pro.ui.panel.ProMainPanelFragment
import com.ai.material.proeditor.R
import com.dralavo.commonutil.util.ToastUtil

/**
 * The pro editor's screen: the template's timeline with the effects the user adds (ProVideoEditFragment).
 * Back gives the user's inputs back to the template editor.
 */
class ProVideoEditActivity : AppCompatActivity() {
    private lateinit var viewModel: ProVideoEditViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[ProVideoEditViewModel::class.java]
        // Without options the activity finishes before any layout is set.
        val options = intent.getSerializableExtra(ProVideoEditorAPI.EXTRA_OPTIONS) as? ProVideoOptions ?: return finish()
        try {
            // A recreated activity keeps its view model, so init and the inputs are set only on
            // the first creation.
            if (savedInstanceState == null) {
                viewModel.init(options)
                viewModel.userInputData = intent.getBundleExtra(ProVideoEditorAPI.EXTRA_USER_INPUT)
            }
        } catch (e: Exception) {
            ToastUtil.showShortText(e.message)
            return finish()
        }
        setContentView(R.layout.material_pro_video_edit_activity)
    }

    override fun onBackPressed() {
        val panel = supportFragmentManager.findFragmentById(R.id.pro_edit_fragment)
            ?.childFragmentManager?.findFragmentById(R.id.panel_fragment) as? ProMainPanelFragment
        // If the panel is absent or getUserInputData throws, the result is still RESULT_OK, with a
        // null extra.
        setResult(Activity.RESULT_OK, Intent().putExtra(ProVideoEditorAPI.EXTRA_USER_INPUT, runCatching { panel?.getUserInputData() }.getOrNull()))
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleanup runs only when the activity is really finishing, not on a configuration change,
        // and only when the options were set, that is, when reading proVideoOptions doesn't throw.
        if (isFinishing && this::viewModel.isInitialized && runCatching { viewModel.proVideoOptions }.isSuccess) {
            viewModel.closeEditSession()
            viewModel.popTimelineUse()
        }
    }
}
