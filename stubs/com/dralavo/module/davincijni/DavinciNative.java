// Stand-in for the davinci native mask library (JNI, not here): the same calls on the bitmap's pixels in Java.
package com.dralavo.module.davincijni;

import android.graphics.Bitmap;
import android.graphics.Color;

/** The mask helpers of the photo editor: the content's bounds and a clean-up of a mask's alpha. */
public final class DavinciNative {

    private DavinciNative() {
    }

    /** The left, top, right and bottom of the pixels that aren't clear, or null for a clear bitmap. */
    public static int[] getRect(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (Color.alpha(pixels[y * w + x]) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        return right < 0 ? null : new int[]{left, top, right + 1, bottom + 1};
    }

    /**
     * Makes the mask two-valued (alpha from threshold on is opaque, else clear), then clears the
     * opaque pixels that have fewer than minNeighbours opaque pixels among their 8 neighbours,
     * repeated passes times.
     */
    public static void niceMask(Bitmap mask, int threshold, int minNeighbours, int passes) {
        int w = mask.getWidth();
        int h = mask.getHeight();
        int[] pixels = new int[w * h];
        mask.getPixels(pixels, 0, w, 0, 0, w, h);
        boolean[] on = new boolean[w * h];
        for (int i = 0; i < pixels.length; i++) on[i] = Color.alpha(pixels[i]) >= threshold;
        for (int p = 0; p < passes; p++) {
            boolean[] next = on.clone();
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (!on[y * w + x]) continue;
                    int n = 0;
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            int nx = x + dx, ny = y + dy;
                            if ((dx != 0 || dy != 0) && nx >= 0 && ny >= 0 && nx < w && ny < h && on[ny * w + nx]) n++;
                        }
                    }
                    if (n < minNeighbours) next[y * w + x] = false;
                }
            }
            on = next;
        }
        for (int i = 0; i < pixels.length; i++) pixels[i] = on[i] ? Color.WHITE : Color.TRANSPARENT;
        mask.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
