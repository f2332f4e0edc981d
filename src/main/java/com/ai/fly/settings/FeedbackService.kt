package com.ai.fly.settings

import io.reactivex.Observable

/** Feedback with the app's logs: the user's own, and the app's reports of failed work. */
interface FeedbackService {
    /** Sends the feedback with the logs; emits whether it went. */
    fun feedback(feedType: Int, content: String, from: Int, contact: String, imagePath: String, extra: String): Observable<Boolean>

    fun feedbackAppError(extParams: Map<String, String>, feedType: Int, biId: String?)
}
