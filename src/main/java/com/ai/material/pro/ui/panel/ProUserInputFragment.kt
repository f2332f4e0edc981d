package com.ai.material.pro.ui.panel

import com.ai.material.videoeditor3.ui.UserInputFragment

/** The pro editor's input panel: the template editor's input panel, on the pro edit's template. */
typealias ProUserInputFragment = UserInputFragment
