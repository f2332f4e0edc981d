package com.ai.material.pro

import com.ai.material.pro.ui.panel.repo.IProEditorServerApi
import com.yy.bi.videoeditor.interfaces.AppServices
import tv.athena.core.axis.Axis

/** The effect server that the app registers for the pro editor. */
fun getProServerAPI(services: AppServices): IProEditorServerApi? = Axis.getService(IProEditorServerApi::class.java)
