package com.ai.fly.material

import com.ai.fly.base.service.await
import com.ai.fly.base.service.startStandIn
import com.ai.material.videoeditor3.openTemplate
import com.ai.fly.material.home.MaterialHomeViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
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

        val editor = openTemplate(list[0].biId)
        assertEquals("Happy birthday", File(editor.templateDir, "text0.txt").readText())
        assertTrue(server.records("reportMakeMaterial").isNotEmpty())
    }
}
