package com.dralavo.davinci

import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * navigate between [Fragment]s
 *
 */
interface FragmentNavigator {

    /**
     * add [Fragment]
     */
    fun addFragment(fragment: Fragment, fragmentTag: String, containerId: Int)

    /**
     * replace [Fragment]
     */
    fun replaceFragment(fragment: Fragment, containerId: Int, addBackStack: Boolean, transitionId: Int, animRequired: Boolean, translationX: Float, removedId: Int)

    /**
     * show a [Fragment] with a transition
     */
    fun showFragmentTransition(fragment: Fragment, containerId: Int, addBackStack: Boolean, transitionId: Int, animRequired: Boolean, translationX: Float, stackTag: String?, removedId: Int)

    /**
     * parse path after intent activity result
     */
    fun parseActivityResult(requestCode: Int, resultCode: Int, data: Intent?): String?

    companion object
}
