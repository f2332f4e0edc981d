package com.ai.material.pro.bean

import com.yy.skymedia.SkyEffect

/** An effect added to the timeline: the timeline effect and the id of its track. */
class EffectWrapper(val skyEffectTrackId: String, val skyEffect: SkyEffect?)
