/*
 * Holds the crash, ANR, feedback-log and DAU upload endpoints as a Gson-mapped, Serializable
 * record. Every property defaults to a private companion constant, so building it without
 * arguments yields a complete set of endpoints.
 */
package com.ai.fly.base.crash

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 崩溃、ANR上报接口
 */
data class CrashReportUrls(
    //崩溃上报接口
    @SerializedName("crashUrl")
    var crashUrl: String = DefaultCrashUrl,
    //ANR 上报接口
    @SerializedName("anrUrl")
    var anrUrl: String = DefaultAnrUrl,
    //反馈日志上报地址
    @SerializedName("feedbackUrl")
    var feedbackUrl: String = DefaultFeedbackUrl,
    //dau接口
    @SerializedName("dauUrl")
    var dauUrl: String = DefaultDauUrl
) : Serializable {
    companion object {
        /**
         * Only this key string is public; the default endpoints are private and can be reached
         * only through a constructed instance.
         */
        const val Key = "crash_report_urls"
        private const val DefaultCrashUrl = "https://crash-reporting.example/crash/reporting"
        private const val DefaultAnrUrl = "https://crash-reporting.example/anr/reporting"
        private const val DefaultFeedbackUrl = "https://crash-reporting.example/feedback/reporting"
        private const val DefaultDauUrl = "https://crash-reporting.example/dau/reporting"
    }
}
