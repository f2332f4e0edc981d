// Stand-in for the ycloud media SDK (YY, native, not served): the player's filter session; it keeps the filters added, renders none.
package com.ycloud.gpuimagefilter.filter;

import java.util.ArrayList;
import java.util.List;

public class PlayerFilterSessionWrapper {
    private final List<String> filters = new ArrayList<>();

    /** Adds the effect package at [effectPath]; returns its filter id. */
    public int addFilter(String effectPath) {
        filters.add(effectPath);
        return filters.size() - 1;
    }
}
