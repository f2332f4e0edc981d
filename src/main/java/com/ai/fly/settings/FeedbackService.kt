package com.ai.fly.settings

/** The feedback reports to the server. */
interface FeedbackService {
    /** Reports an app error of the type (1 a post) with its extra fields, for the template biId. */
    fun feedbackAppError(extra: Map<String, String>, type: Int, biId: String?)
}
