package com.ai.material.videoeditor3

import android.app.Activity
import com.ai.fly.base.service.await
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.material.edit.MaterialEditService
import com.ai.material.IVideoEditor3Service
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis

/** Sets the editor up as the main screen does, opens template [id] through its entry (MaterialEditService.start) and waits until [ready] holds. */
fun openTemplate(id: String, ready: (MaterialEditActivity) -> Boolean = { it.editor?.view != null }): MaterialEditActivity {
    Axis.getService(IVideoEditor3Service::class.java)!!.init()
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    Axis.getService(MaterialEditService::class.java)!!.start(host, id)
    val editor = Robolectric.buildActivity(MaterialEditActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    await { ready(editor) }
    return editor
}
