// Stand-in for the SkyMedia engine: a track of a timeline (it holds no media here).
package com.yy.skymedia;

public class SkyTrack extends SkyObject {
    @Override
    public int getObjectType() {
        return 1;
    }
}
