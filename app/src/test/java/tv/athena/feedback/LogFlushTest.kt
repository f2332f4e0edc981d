/*
 * Drives the feedback screen end to end: it opens FeedbackActivity with prefilled text, enters a
 * contact, presses send, and checks that the rule's server recorded one "feedback" upload. That
 * upload's data must carry the report type, the text, the contact and a guid, and at least one
 * .txt file must be attached. Before that, the log service is pointed at a temp dir, and the
 * transfer process is created in the test and registered, so that binding to it from the app
 * reaches this instance.
 */
package tv.athena.feedback

import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.ai.fly.R
import com.ai.fly.base.service.StandInRule
import com.ai.fly.base.service.await
import com.ai.fly.settings.FeedbackActivity
import com.google.gson.JsonObject
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis
import tv.athena.filetransfer.impl.service.FileTransferProcess
import tv.athena.klog.api.ILogService

@RunWith(RobolectricTestRunner::class)
class LogFlushTest {
    /**
     * Supplies the server whose recorded requests are checked below.
     */
    @get:Rule val standIn = StandInRule()

    @Test
    fun sentFeedbackIsPackedWithTheLogAndUploadedToTheFeedbackAddress() {
        val app = RuntimeEnvironment.getApplication()
        val logDir = Files.createTempDirectory("klog").toFile()
        // 1 shl 22 allows 4 MiB per log file.
        Axis.getService(ILogService::class.java)!!.config().logPath(logDir.absolutePath)?.singleLogSize(1 shl 22)?.apply()
        // the system's part: binding hands the client the transfer process's messenger
        val process = Robolectric.buildService(FileTransferProcess::class.java).create().get()
        // From here on, any bindService to this component receives the created process's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, FileTransferProcess::class.java), process.onBind(null))

        val form = Robolectric.buildActivity(FeedbackActivity::class.java,
                Intent(app, FeedbackActivity::class.java).putExtra("content", "video export fails")).setup().get()
        form.findViewById<EditText>(R.id.feedbackContactEt).setText("me@mail.test")
        form.findViewById<View>(R.id.feedbackSendBtn).performClick()
        // Sending completes asynchronously, so the test polls every 50 ms until the server holds a
        // record.
        await(stepMs = 50) { standIn.server.records("feedback").isNotEmpty() }

        // the stand-in took it only with the sign of its data
        val record = standIn.server.records("feedback").single() as JsonObject
        val data = record["data"].asJsonObject
        assertEquals("UFB", data["reportType"].asString)
        assertTrue(data["feedback"].asString.contains("video export fails"))
        assertEquals("me@mail.test", data["contactInfo"].asString)
        assertTrue(data["guid"].asString.isNotEmpty())
        // Passes if any attached file name ends in .txt; otherwise the files array is printed as
        // the message.
        assertTrue(record["files"].toString(), record["files"].asJsonArray.any { it.asString.endsWith(".txt") })
    }
}
