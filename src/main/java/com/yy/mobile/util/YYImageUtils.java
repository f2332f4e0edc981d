package com.yy.mobile.util;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/** Image helpers of the YY base library. */
public final class YYImageUtils {

    private YYImageUtils() {
    }

    /** The rotation (0, 90, 180 or 270 degrees) an image's EXIF orientation asks for; 0 when it has none. */
    public static int getRotate(String path) {
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }
}
