package com.bi.baseui.basecomponent

import androidx.appcompat.app.AppCompatActivity

/** The base screen of the camera module's pages (ImagePreviewActivity). */
open class BaseActivity : AppCompatActivity() {

    /** The page draws its own bar (a back button in its layout), so no action bar is shown. */
    fun setupBaseView() {
        supportActionBar?.hide()
    }
}
