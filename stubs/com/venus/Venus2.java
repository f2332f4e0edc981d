// Stand-in for the Venus2 SDK (YY's native face and segmentation models, not served): the image and face buffers
// that its calls take and fill. No model runs here.
package com.venus;

public class Venus2 {

    /** An image buffer: size, pixel bytes and their formats (pix_fmt 6 four channels, 11 three), a rect. */
    public static class VN2_Image {
        public int width;
        public int height;
        public byte[] data;
        public int ori_fmt;
        public int pix_fmt;
        public int mode_fmt;
        public int channels;
        public float[] rect;
    }

    /** The images that a call fills. */
    public static class VN2_ImageArr {
        public int imgsNum;
        public VN2_Image[] imgsArr;
    }

    /** The faces that a call finds. */
    public static class VN2_FaceFrameDataArr {
        public int facesNum;
    }
}
