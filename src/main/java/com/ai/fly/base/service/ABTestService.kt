package com.ai.fly.base.service

import com.ai.fly.base.bean.ABTestData

/** The AB test group of this device: fetched from the PHP server, kept in prefs. */
interface ABTestService {
    fun checkAbInfoUpdate()
    fun getCurAbInfo(): ABTestData
}
