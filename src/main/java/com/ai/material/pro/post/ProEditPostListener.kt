/*
 * Callbacks for a pro-edit post: the final result, plus separate Float progress for the video and
 * template uploads.
 */
package com.ai.material.pro.post

import com.ai.material.pro.post.bean.ProEditPostResult

interface ProEditPostListener {
    //高级编辑发布结果回调
    fun onProEditPostResult(result : ProEditPostResult)

    //视频上传进度回调
    fun onProEditPostProgress(progress: Float)

    //模板上传进度回调
    fun onMaterialPostProgress(progress: Float)

}
