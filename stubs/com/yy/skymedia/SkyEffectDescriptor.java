// Stand-in for the SkyMedia engine: what an effect is made from (its class and parameters).
package com.yy.skymedia;

import java.util.Map;

public class SkyEffectDescriptor {
    public String effectClassName;
    public Map<String, Object> params;
}
