package com.ai.material.videoeditor3

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.ai.fly.base.service.await
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.material.edit.MaterialEditService
import com.ai.material.IVideoEditor3Service
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis
import java.io.File

/** Sets the editor up as the main screen does, opens template [id] through its entry (MaterialEditService.start) and waits until [ready] holds. */
fun openTemplate(id: String, ready: (MaterialEditActivity) -> Boolean = { it.editor?.view != null }): MaterialEditActivity {
    Axis.getService(IVideoEditor3Service::class.java)!!.init()
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    Axis.getService(MaterialEditService::class.java)!!.start(host, id)
    val editor = Robolectric.buildActivity(MaterialEditActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    await { ready(editor) }
    return editor
}

/** Types [text] into the template's first input, a text one, through its entry screen, and waits until the input's file holds it. */
fun typeText(editor: MaterialEditActivity, text: String) {
    val inputs = { editor.editor?.inputFragment?.view?.findViewById<ViewGroup>(R.id.input_container) }
    await { (inputs()?.childCount ?: 0) > 0 }
    inputs()!!.getChildAt(0).findViewById<View>(R.id.value_et).performClick()
    shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("CONTENT", text))
    await { File(editor.templateDir, "text0.txt").readText() == text }
}
