// Stand-in for the SkyMedia engine: an audio track.
package com.yy.skymedia;

public class SkyAudioTrack extends SkyTrack {
}
