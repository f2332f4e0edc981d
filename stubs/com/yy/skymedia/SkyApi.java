// Stand-in for the SkyMedia engine (YY timeline, player and exporter; native, not served): its effect class names.
package com.yy.skymedia;

public final class SkyApi {
    /** The engine's effect class that renders an effect package (image or text of an "ofeffect"). */
    public static final String OrangeEffectClassName = "OrangeEffect";

    private SkyApi() {
    }
}
