package com.ai.fly.material

import android.app.Activity
import com.ai.fly.base.service.await
import com.ai.fly.base.service.startStandIn
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.material.home.MaterialHomeViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer
import tv.athena.core.axis.Axis
import java.io.File

/** T1: the home list comes from the server, and a template opens in the editor's host with its package unpacked. */
@RunWith(RobolectricTestRunner::class)
class TemplateListTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startStandIn()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun homeListsTemplatesAndOpensOne() {
        val home = MaterialHomeViewModel()
        home.loadData(1)
        await { home.materialList.value?.data?.data?.list != null }
        val list = home.materialList.value!!.data!!.data!!.list!!
        assertEquals(listOf("tpl_text_01", "tpl_photo_02", "tpl_pro_03", "tpl_inputs_04"), list.map { it.biId })
        assertEquals(1, home.materialList.value!!.data!!.data!!.page)
        await { home.categories.value != null }
        assertEquals(2, home.categories.value!!.size)

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Axis.getService(MaterialEditService::class.java)!!.start(host, list[0].biId)
        val intent = shadowOf(host).nextStartedActivity
        val editor = Robolectric.buildActivity(MaterialEditActivity::class.java, intent).setup().get()
        await { editor.editor?.view != null }
        assertEquals("Happy birthday", File(editor.templateDir, "text0.txt").readText())
        assertTrue(server.records("reportMakeMaterial").isNotEmpty())
    }
}
