package com.ai.material.pro.bean

/** An added effect with the config it was added from. */
class EffectContext(val wrapper: EffectWrapper, val config: EffectConfig)
