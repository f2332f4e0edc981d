/*
 * Declares starting a background APK path lookup and reading its result.
 */
package com.ai.fly.base.service

import androidx.annotation.Keep

/**
 * @Description: 获取📱上某个app的路径
 */
@Keep
public interface VFlyApkService {

    fun asyncFetchApkPath()

    fun fetchApkPath(): String?
}
