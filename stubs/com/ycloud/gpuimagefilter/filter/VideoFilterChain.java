// Stand-in for the ycloud media SDK (YY, native, not served): the filter chain of an export; it keeps the effects added, renders nothing.
package com.ycloud.gpuimagefilter.filter;

import java.util.ArrayList;
import java.util.List;

public class VideoFilterChain {
    /** The effect packages added, with their scale, in order. */
    public final List<String> effects = new ArrayList<>();

    public int addEffect(String effectPath, float scale) {
        effects.add(effectPath);
        return effects.size() - 1;
    }
}
