package com.dralavo.templatemaker.bgcategory

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dralavo.templatemaker.R

/** The background templates' screen that the Me page's "make" entry opens. */
class TmpBgCategoryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.tm_bg_category_title) })
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, TmpBgCategoryActivity::class.java)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
