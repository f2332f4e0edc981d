/*
 * Each getter builds a fresh ChooseBean, so it always returns the defaults: 10 images, 10 videos,
 * and 20 in total.
 */
package com.bi.minivideo.main.camera.localvideo.multiclip

object ChooseBeanHelper {
    fun createChooseBean() = ChooseBean()

    fun getTotalCount(): Int {
        val bean = createChooseBean()
        return bean.image + bean.video
    }

    fun getImageCount(): Int {
        val bean = createChooseBean()
        return bean.image
    }

    fun getVideoCount(): Int {
        val bean = createChooseBean()
        return bean.video
    }

}
