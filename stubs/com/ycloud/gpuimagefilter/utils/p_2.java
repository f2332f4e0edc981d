// Stand-in for the ycloud media SDK (YY, native, not served): the option keys of a filter's configuration.
package com.ycloud.gpuimagefilter.utils;

public final class p_2 {
    /** The effect's transform matrix (JSON). */
    public static final String w = "matrixTransform";
    /** The time (ms) from which the option holds. */
    public static final String v = "startTime";

    private p_2() {
    }
}
