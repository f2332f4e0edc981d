// Stand-in for the SkyMedia engine: an object of a timeline found by its name (track 1, clip 2, effect 3).
package com.yy.skymedia;

public abstract class SkyObject {
    public String name;

    public String getName() {
        return name;
    }

    public abstract int getObjectType();
}
