// Stand-in for the SkyMedia engine: a key-framed parameter curve (times in seconds).
package com.yy.skymedia;

import java.util.ArrayList;
import java.util.List;

public class SkyCurve {
    public final List<Double> times = new ArrayList<>();
    public final List<Object> values = new ArrayList<>();

    public void addKey(double time, Object value) {
        times.add(time);
        values.add(value);
    }
}
