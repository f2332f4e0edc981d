package com.ai.material.pro.bean

/** A category of the pro editor's effects: its type (the key of its list), name and action type (1 one effect at a time, with a "none" item). */
class EffectCategory(val type: String = "", val name: String? = null, val actionType: Int = 0)
