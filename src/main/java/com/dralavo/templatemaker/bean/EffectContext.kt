package com.dralavo.templatemaker.bean

/** An effect of the maker's session: its wrapper and the input it was added for. */
class EffectContext(val wrapper: EffectWrapper, val config: EffectConfig?)
