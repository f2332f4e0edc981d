package com.dralavo.davinci

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

/** The first-run guide: how to cut out, a tap closes it. */
class DavinciGuideActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            setText(R.string.de_pick_segment_image_tip)
            setOnClickListener { finish() }
        })
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DavinciGuideActivity::class.java))
        }
    }
}
