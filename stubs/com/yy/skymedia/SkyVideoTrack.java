// Stand-in for the SkyMedia engine: a video track.
package com.yy.skymedia;

public class SkyVideoTrack extends SkyTrack {
}
