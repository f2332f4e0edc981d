/*
 * Posts a finished pro edit through ProEditPostViewModel, showing upload progress as a percentage
 * and the final outcome as text.
 */
package com.ai.material.pro.post

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.ai.material.pro.bean.ProMaterialPostParam
import com.ai.material.proeditor.R

/** The result of a pro edit: posts the exported video with its material package and tells how the post went. */
class ProEditResultActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.material_pro_edit_result_activity)
        // Without the serialized param, the screen closes at once.
        val param = intent.getSerializableExtra(EXTRA_PARAM) as? ProMaterialPostParam ?: return finish()
        val progressTv = findViewById<TextView>(R.id.progressTv)
        val resultTv = findViewById<TextView>(R.id.resultTv)
        val model = ViewModelProvider(this)[ProEditPostViewModel::class.java]
        model.materialUploadResult.observe(this) {
            // Only code 1 counts as done; a null result or any other code shows failure.
            resultTv.setText(if (it?.code == 1) R.string.material_pro_post_done else R.string.material_pro_post_failed)
        }
        // Skipped on recreation so that a rotation does not post again; the view model keeps the
        // result.
        if (savedInstanceState == null) {
            // Progress arrives as a fraction: 0.456 shows as 45%.
            model.uploadProEditMaterial(param) { progressTv.text = "${(it * 100).toInt()}%" }
        }
    }

    companion object {
        private const val EXTRA_PARAM = "pro_material_post_param"

        @JvmStatic
        fun launch(activity: Activity, param: ProMaterialPostParam) {
            activity.startActivity(Intent(activity, ProEditResultActivity::class.java).putExtra(EXTRA_PARAM, param))
        }
    }
}
