package com.yy.bi.videoeditor.utils

import com.ai.material.videoeditor3.util.getRandomTextList
import com.yy.bi.videoeditor.pojo.InputBean
import com.ai.material.videoeditor3.util.hasRandomText as hasRandomTextOf

/** Whether the input offers random texts (its first dropdown's file, else its own). */
fun InputBean?.hasRandomText(): Boolean = hasRandomTextOf()

/** The random texts of the input, read from its file under [resourcePath]. */
fun InputBean.loadRandomTexts(resourcePath: String?): ArrayList<String> = getRandomTextList(resourcePath)
