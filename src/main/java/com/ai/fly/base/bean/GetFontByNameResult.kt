package com.ai.fly.base.bean

/** One font of a by-name lookup: code -1 when the server has no such font, else the font file's URL. */
class GetFontByNameResult(var code: Int = 0, var fontName: String? = null, var fontPath: String? = null)
