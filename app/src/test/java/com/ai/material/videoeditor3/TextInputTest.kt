/*
 * Drives InputStringComponent end to end under Robolectric. A temp template folder holds
 * text0.txt, and the component is bound to a fragment inside a FragmentActivity. A tap starts
 * InputStringActivity; the test builds that screen from the started intent, types into it and
 * hands its result back through onActivityResult. The component then reports through its
 * ComponentTaskListener, where onSuccess is the only callback that records anything. A second test
 * calls wrapText directly with a multiline bean.
 */
package com.ai.material.videoeditor3

import android.app.Activity
import android.widget.EditText
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ai.fly.base.service.await
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.ai.material.videoeditor3.ui.component.BaseInputComponent
import com.ai.material.videoeditor3.ui.component.ComponentTaskListener
import com.ai.material.videoeditor3.ui.component.InputComponentTask
import com.ai.material.videoeditor3.ui.component.InputStringComponent
import com.ai.material.videoeditor3.ui.component.InputStringHandler
import com.ai.material.videoeditor3.ui.component.ProcessResult
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.common.R
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.ui.InputStringActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files

/** The text input: a tap opens the text screen, an empty text is refused with the input's tip, a text is written over the template file. */
@RunWith(RobolectricTestRunner::class)
class TextInputTest {

    @Test
    fun textInputRefusesEmptyAndWritesTheTemplateFile() {
        val template = Files.createTempDirectory("tpl").toFile()
        // The template's starting text, which an accepted input must replace.
        File(template, "text0.txt").writeText("Happy birthday")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        // commitNow adds the fragment synchronously, so it is attached before attachFragment and
        // before the tap that starts the text screen.
        host.supportFragmentManager.beginTransaction().add(fragment, "editor").commitNow()

        var done: ModificationCollector? = null
        val component = InputStringComponent(host, FrameLayout(host))
        component.setInputResourcePath(template.path)
        component.setInputHandler(InputStringHandler(host, template.path))
        component.setOnHandleListener(object : ComponentTaskListener {
            override fun isCanceled() = false
            override fun onStart() {}
            override fun onProgress(progress: Int) {}
            override fun onCancel() {}
            override fun onFailure(component: BaseInputComponent<*>, exception: VideoEditException, processResult: ProcessResult?) {}
            // Only success is captured, so a failure leaves done null and the await below runs
            // out.
            override fun onSuccess(component: BaseInputComponent<*>, task: InputComponentTask<*>, modificationCollector: ModificationCollector) {
                done = modificationCollector
            }
        })
        component.attachFragment(fragment)
        // path is relative to the resource path set above, so the file written is
        // template/text0.txt.
        component.setInputBean(InputBean().apply { type = "string"; path = "text0.txt"; title = "Name"; tips = "Type a name"; maxLength = 20 })

        component.onValueClicked()
        // The fragment's start goes through its host activity, so the started intent is read from
        // host.
        val started = shadowOf(host).nextStartedActivity
        assertEquals(InputStringActivity::class.java.name, started.component?.className)

        val screen = Robolectric.buildActivity(InputStringActivity::class.java, started).setup().get()
        screen.findViewById<EditText>(R.id.etValue).setText("")
        screen.findViewById<android.view.View>(R.id.btnOk).performClick()
        // An empty text keeps the screen open and shows the bean's tips as a toast.
        assertFalse(screen.isFinishing)
        assertEquals("Type a name", ShadowToast.getTextOfLatestToast())

        screen.findViewById<EditText>(R.id.etValue).setText("Anna")
        screen.findViewById<android.view.View>(R.id.btnOk).performClick()
        assertTrue(screen.isFinishing)
        val result = shadowOf(screen)
        assertEquals(Activity.RESULT_OK, result.resultCode)

        // Robolectric does not route the result back to the component, so the test calls
        // onActivityResult itself with the component's own request code. A true return means the
        // component took the result.
        assertTrue(component.onActivityResult(component.sequenceNumber2, Activity.RESULT_OK, result.resultIntent))
        // The file write and the callback can finish after onActivityResult returns, so the test
        // waits for onSuccess.
        await { done != null }
        assertEquals("Anna", File(template, "text0.txt").readText())
        assertEquals(File(template, "text0.txt").absolutePath, done!!.getModifications()[0].dstPath)
    }

    @Test
    fun wrappedMultilineTextKeepsItsLineBreaks() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val bean = InputBean().apply { type = "string"; multiline = 1; autoWrapLength = 5 }
        // Each line, "hello" and "world", is exactly autoWrapLength 5 long, so no break is added
        // and the existing one is kept.
        assertEquals("hello\nworld", InputStringComponent(host, FrameLayout(host)).wrapText(bean, "hello\nworld"))
    }
}
