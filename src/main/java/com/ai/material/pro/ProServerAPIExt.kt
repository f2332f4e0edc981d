/*
 * Lets Kotlin callers write services.getProServerAPI(), which delegates to the top-level function.
 */
package com.ai.material.pro

import com.ai.material.pro.ui.panel.repo.IProEditorServerApi
import com.yy.bi.videoeditor.interfaces.AppServices

fun AppServices.getProServerAPI(): IProEditorServerApi? = getProServerAPI(this)
