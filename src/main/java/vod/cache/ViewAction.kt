package vod.cache

import android.view.View

/** What the player view's controls ask of the performer. */
interface ViewAction {
    fun onStartClick(view: View?)
    fun onErrorClick(view: View?)
    fun onTextureClick(view: View?)
}
