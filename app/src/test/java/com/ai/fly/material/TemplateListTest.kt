package com.ai.fly.material

import com.ai.fly.base.service.StandInRule
import com.ai.fly.base.service.await
import com.ai.material.videoeditor3.openTemplate
import com.ai.fly.material.home.MaterialHomeViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** T1: the home list comes from the server, and a template opens in the editor's host with its package unpacked. */
@RunWith(RobolectricTestRunner::class)
class TemplateListTest {
    @get:Rule val standIn = StandInRule()
    private val server get() = standIn.server

    @Test
    fun homeListsTemplatesAndOpensOne() {
        val home = MaterialHomeViewModel()
        home.loadData(1)
        await { home.materialList.value?.data?.data?.list != null }
        val list = home.materialList.value!!.data!!.data!!.list!!
        assertEquals(listOf("tpl_text_01", "tpl_photo_02", "tpl_pro_03", "tpl_inputs_04", "tpl_ai_05"), list.map { it.biId })
        assertEquals(1, home.materialList.value!!.data!!.data!!.page)
        await { home.categories.value != null }
        assertEquals(2, home.categories.value!!.size)

        val editor = openTemplate(list[0].biId)
        assertEquals("Happy birthday", File(editor.templateDir, "text0.txt").readText())
        assertTrue(server.records("reportMakeMaterial").isNotEmpty())
    }
}
