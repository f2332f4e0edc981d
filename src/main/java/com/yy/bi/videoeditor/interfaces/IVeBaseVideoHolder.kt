package com.yy.bi.videoeditor.interfaces

/** A fragment that holds the editor's video: hidden when the editor is left, told when a rewarded ad opens and closes over it. */
interface IVeBaseVideoHolder {
    fun hideHolder()

    fun onRewardAdOpened()

    fun onRewardAdClosed()

    fun pauseVideo()

    fun resumeVideo()
}
