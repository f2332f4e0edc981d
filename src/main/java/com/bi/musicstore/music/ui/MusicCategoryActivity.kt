/*
 * Hosts a MusicCategoryFragment for the single MusicCategory passed in the launch Intent. The
 * companion start method takes an Activity or a Fragment, puts the category in the Intent and
 * launches through that caller's startActivityForResult, so the result returns to it. onCreate
 * reads the extra and adds the fragment under its tag only if none is already present, which lets
 * a recreated activity keep the restored fragment. It throws when the category is missing. The
 * activity subscribes to Sly in onCreate and unsubscribes in onDestroy.
 */
package com.bi.musicstore.music.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import com.bi.musicstore.R
import com.bi.musicstore.music.MusicCategory
import java.security.InvalidParameterException
import tv.athena.core.sly.Sly

class MusicCategoryActivity : MSBaseActivity() {

    companion object {

        private const val EXTRA_CATEGORY = "musicstorecategoryactivity_extra_category"

        const val TAG = "MusicSearchActivity"

        /**
         * 打开 分类列表 界面
         * @param fragmentOrActivity Activity 或 Fragment
         * @param category 分类
         * @param requestCode 请求码
         * @throws InvalidParameterException [fragmentOrActivity] 不是 Activity 或 Fragment 时
         */
        fun start(fragmentOrActivity: Any?, category: MusicCategory, requestCode: Int) {
            // A Fragment that is not attached yields a null context, and start then returns
            // without launching. Any other type throws InvalidParameterException before anything
            // is started.
            val context: Context? = when (fragmentOrActivity) {
                is Activity -> fragmentOrActivity
                is Fragment -> fragmentOrActivity.context
                else -> {
                    throw InvalidParameterException("必须是Activity或者Fragment")
                }
            }
            context ?: return
            val intent = Intent(context, MusicCategoryActivity::class.java)
            intent.putExtra(EXTRA_CATEGORY, category)
            // Launching from the Fragment itself rather than from its activity sends
            // onActivityResult back to that Fragment.
            if (fragmentOrActivity is Activity) {
                fragmentOrActivity.startActivityForResult(intent, requestCode)
            } else {
                (fragmentOrActivity as Fragment).startActivityForResult(intent, requestCode)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns on AppCompat's process-wide support for vector drawables referenced from
        // resources, before the layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.music_store_activity_category)

        // Paired with Sly.unSubscribe in onDestroy, so the activity is registered only while it
        // exists.
        Sly.subscribe(this)

        intent?.run {
            // A missing Intent or a missing category extra both end in InvalidParameterException,
            // so the screen cannot run without a category.
            val category = getParcelableExtra<MusicCategory>(EXTRA_CATEGORY)
            category?.let {
                val fragment = MusicCategoryFragment.newInstance(category)
                // The check matters after recreation: the restored fragment already carries the
                // tag, and adding a new one would stack a second copy in the container.
                if (supportFragmentManager.findFragmentByTag(MusicCategoryFragment.TAG) == null) {
                    // commitAllowingStateLoss lets the add go through even if the activity's state
                    // has already been saved.
                    supportFragmentManager.beginTransaction()
                            .add(R.id.fragment_container, fragment, MusicCategoryFragment.TAG)
                            .commitAllowingStateLoss()
                }
            } ?: throw InvalidParameterException("category can not be null.")
        } ?: throw InvalidParameterException("category can not be null.")
    }

    override fun onDestroy() {
        super.onDestroy()
        Sly.unSubscribe(this)
    }
}
