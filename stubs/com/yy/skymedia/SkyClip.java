// Stand-in for the SkyMedia engine: a named media clip of a timeline (its file and trim).
package com.yy.skymedia;

public class SkyClip extends SkyObject {
    public String path;
    public double trimStart;
    public double trimEnd;

    @Override
    public int getObjectType() {
        return 2;
    }
}
