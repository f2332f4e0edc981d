// Stand-in for the SkyMedia engine: video parameters of a timeline or an export.
package com.yy.skymedia;

public class SkyVideoParams {
    public int width;
    public int height;
    public double frameRate;
    public int scaleMode;
}
