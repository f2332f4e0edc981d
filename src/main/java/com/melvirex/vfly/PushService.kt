package com.melvirex.vfly

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import push.callback.PushConfig

/**
 * 消息推送服务
 */

@Keep
interface PushService {

    /**
     * An empty companion object lets callers declare extension members on PushService.Companion,
     * which needs no instance of the service.
     */
    companion object {

    }

    /**
     * 初始化push
     *
     * @param appContext 上下文
     * @param pushConfig 相关配置参数
     */
    fun initPush(appContext: Context, pushConfig: PushConfig?)

    /**
     * 上报uid给vfly
     */
    fun bindAccount(uid: String)

    /**
     * 解绑用户
     */
    fun unBindAccount(uid: String?)

    /**
     * 对透传消息进行解析
     */
    fun parseYYPushNotification(intent: Intent): Boolean

    /**
     * @param action 每个场景对应的tag
     */
    fun onScreenAction(context: Context, action: String)

    /**
     * 是否有透传消息尚未完成处理
     * 用于判断action的
     *
     * @return true处理
     */
    fun actionHasPushTag(action: String): Boolean

    /**
     * 获取token
     */
    fun getToken(): String?

    /**
     * 清空token
     */
    fun clearToken()

    /**
     * 找vfly重新上报token
     */
    fun reportTokenToVFly()

    /**
     * 上报地点信息给VFly
     */
    fun setLocation(province: String)
}
