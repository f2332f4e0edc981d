package com.dralavo.templatemaker.bean

/** A category of the maker's effect panel: its type (the key of its effect list) and its name. */
class EffectCate(var type: String? = null, var name: String? = null)
