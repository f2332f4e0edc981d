package com.ai.fly.settings.autotest

import android.app.ActivityManager

/** Whether the app runs under an automatic test (a test harness or the monkey). */
class AutoTestHelper private constructor() {
    fun isAutoTesting(): Boolean = ActivityManager.isRunningInTestHarness() || ActivityManager.isUserAMonkey()

    companion object {
        private val instance = AutoTestHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
