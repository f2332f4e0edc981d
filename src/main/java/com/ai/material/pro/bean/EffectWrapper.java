package com.ai.material.pro.bean;

import com.yy.skymedia.SkyEffect;

/** An effect added to the timeline: the timeline effect and the id of its track. */
public class EffectWrapper {
    private final String skyEffectTrackId;
    private final SkyEffect skyEffect;

    public EffectWrapper(String skyEffectTrackId, SkyEffect skyEffect) {
        this.skyEffectTrackId = skyEffectTrackId;
        this.skyEffect = skyEffect;
    }

    public String getSkyEffectTrackId() {
        return skyEffectTrackId;
    }

    public SkyEffect getSkyEffect() {
        return skyEffect;
    }
}
