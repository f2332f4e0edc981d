/*
 * Prefills the feedback text from the starting intent. On send, it passes the text, the contact
 * and the intent's feed type to FeedbackService on an io thread. It then shows a toast and closes
 * without waiting for the result. start builds the intent with both extras.
 */
package com.ai.fly.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import com.ai.fly.biz.base.BizBaseActivity
import io.reactivex.schedulers.Schedulers
import tv.athena.core.axis.Axis

/** The feedback form: the text (prefilled by the caller), a contact, and send. */
class FeedbackActivity : BizBaseActivity() {
    override fun getLayoutId(): Int = R.layout.feedback_activity

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<EditText>(R.id.feedbackContentEt).setText(intent.getStringExtra(EXT_CONTENT))
    }

    override fun initListener() {
        findViewById<android.view.View>(R.id.feedbackSendBtn).setOnClickListener {
            val content = findViewById<EditText>(R.id.feedbackContentEt).text.toString().trim()
            // Text that is empty after trimming does nothing, and the form stays open.
            if (content.isEmpty()) return@setOnClickListener
            val contact = findViewById<EditText>(R.id.feedbackContactEt).text.toString().trim()
            // The feed type falls back to 1 when the intent lacks it. from is always 1, and the
            // image path and extra are empty. The success and error callbacks are both empty.
            Axis.getService(FeedbackService::class.java)?.feedback(intent.getIntExtra(EXT_TYPE, 1), content, 1, contact, "", "")
                ?.subscribeOn(Schedulers.io())?.subscribe({}, {})
            // The toast shows as soon as the request is subscribed, before it has finished.
            Toast.makeText(this, R.string.feedback_sent, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    companion object {
        private const val EXT_TYPE = "feed_type"
        private const val EXT_CONTENT = "content"

        @JvmStatic
        fun start(context: Context?, feedType: Int, content: String?) {
            context ?: return
            // A null content is still put as an extra, and getStringExtra then returns null, so
            // setText leaves the field empty.
            val intent = Intent(context, FeedbackActivity::class.java).putExtra(EXT_TYPE, feedType).putExtra(EXT_CONTENT, content)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
