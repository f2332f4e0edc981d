package tv.athena.feedback.api

/** A user's feedback, sent with the app's log files. */
class FeedbackData(
    val feedback: String?,
    val contactInfo: String?,
    val appId: String,
    val yyId: String? = null,
    val uid: String? = null,
    val guid: String? = null,
    val marketChannel: String? = null
)
