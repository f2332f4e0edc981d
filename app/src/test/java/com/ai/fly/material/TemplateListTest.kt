package com.ai.fly.material

import com.ai.fly.base.service.StandInRule
import com.ai.material.videoeditor3.openTemplate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** A template (listed on the Home page, HomePageTest) opens in the editor's host with its package unpacked. */
@RunWith(RobolectricTestRunner::class)
class TemplateListTest {
    @get:Rule val standIn = StandInRule()
    private val server get() = standIn.server

    @Test
    fun templateOpensWithItsPackage() {
        val editor = openTemplate("tpl_text_01")
        assertEquals("Happy birthday", File(editor.templateDir, "text0.txt").readText())
        assertTrue(server.records("reportMakeMaterial").isNotEmpty())
    }
}
