// Stand-in for the SkyMedia engine: its error codes.
package com.yy.skymedia;

public final class SkyErrorCode {
    public static final int Cancel = -1001;
    public static final int IO = -1002;

    private SkyErrorCode() {
    }
}
