package com.ai.material.pro.ui.panel.download

/** A font the server knows by name, with the URL of its file. */
class FontInfo(val fontName: String?, val fontUrl: String?)
