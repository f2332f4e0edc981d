// Stand-in for the SkyMedia engine: an effect on a timeline; it keeps its parameters and curves, renders nothing.
package com.yy.skymedia;

import java.util.HashMap;
import java.util.Map;

public class SkyEffect extends SkyObject {
    private SkyTimeline owner;
    public final String effectClassName;
    public final Map<String, Object> params;
    public final Map<String, SkyCurve> curves = new HashMap<>();

    SkyEffect(SkyTimeline owner, SkyEffectDescriptor descriptor) {
        this.owner = owner;
        this.effectClassName = descriptor.effectClassName;
        this.params = descriptor.params == null ? new HashMap<>() : new HashMap<>(descriptor.params);
    }

    @Override
    public int getObjectType() {
        return 3;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParamCurve(String path, SkyCurve curve) {
        curves.put(path, curve);
    }

    /** Takes the effect off its timeline. */
    public void removeFromOwner() {
        if (owner != null) owner.effectList.remove(this);
        owner = null;
    }
}
