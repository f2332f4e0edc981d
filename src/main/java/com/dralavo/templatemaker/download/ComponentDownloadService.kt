package com.dralavo.templatemaker.download

import tv.athena.annotation.ProguardKeepClass
import component.ComponentListener
import component.ComponentTask

/**
 * @Description: 组件下载
 */
@ProguardKeepClass
interface ComponentDownloadService {

    /**
     * 开始单个下载任务。
     *
     * task:下载任务
     * 返回任务Id
     */
    fun startTask(task: ComponentTask<*>): String

    /**
     * 批量下载
     */
    fun startTask(tasks: List<ComponentTask<*>>, listener: ComponentListener<List<ComponentTask<*>>>): String

    /**
     * 注册监听
     */
    fun register(listener: ComponentListener<ComponentTask<*>>)

    /**
     * 不在监听回调
     */
    fun unRegister(listener: ComponentListener<ComponentTask<*>>)

    /**
     * 取消任务
     */
    fun cancel(taskId: String)

    /**
     * 取消所有任务
     */
    fun cancelAllTask()

    /**
     * 创建下载文件路径
     */
    fun createPath(id:Long, directory: String, fileName: String): String

    /**
     * 获取默认资源保存根目录
     */
    fun getDefaultSaveRootPath(): String?

    /**
     * 设置默认资源保存根目录
     */
    fun setDefaultSaveRootPath(path: String?)

    /**
     * 判断当前组件任务是否在下载队列中
     */
    fun isDownloading(taskId: String): Boolean
}
