package com.ai.fly.base.service

/**
 * Regional switch of the ads: true when AdMob ad loads are disabled for the user's region.
 */
interface IndiaCheckService {
    fun admobAdLoadDisable(): Boolean
}
