// Stand-in for the on-device portrait segmentation model (not here): a plain colour rule instead of a model.
package com.dralavo.module.davincijni;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dralavo.davinci.BitmapFilter;

/**
 * The editor's segmenter (DavinciOption.segmentClass): the background is taken as the mean colour of
 * the picture's border, and a pixel is the subject when its colour is far from it. The mask is the
 * picture's size, the subject opaque white and the rest clear.
 */
public class SegmentModel implements BitmapFilter {

    /** The colour distance (sum of the channel differences) from which a pixel is the subject. */
    private static final int DISTANCE = 96;

    @Override
    public Bitmap apply(Bitmap src) {
        return mask(src, DISTANCE);
    }

    /** A higher level asks for a tighter subject: the distance grows with it. */
    @Override
    public Bitmap applyWithLevel(Bitmap src, int level) {
        return mask(src, DISTANCE + 32 * Math.max(0, level));
    }

    private static Bitmap mask(Bitmap src, int distance) {
        int w = src.getWidth();
        int h = src.getHeight();
        if (w == 0 || h == 0) return null;
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        long r = 0, g = 0, b = 0, n = 0;
        for (int x = 0; x < w; x++) {
            for (int y : new int[]{0, h - 1}) {
                int c = pixels[y * w + x];
                r += Color.red(c); g += Color.green(c); b += Color.blue(c); n++;
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x : new int[]{0, w - 1}) {
                int c = pixels[y * w + x];
                r += Color.red(c); g += Color.green(c); b += Color.blue(c); n++;
            }
        }
        int br = (int) (r / n), bg = (int) (g / n), bb = (int) (b / n);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int d = Math.abs(Color.red(c) - br) + Math.abs(Color.green(c) - bg) + Math.abs(Color.blue(c) - bb);
            pixels[i] = d >= distance ? Color.WHITE : Color.TRANSPARENT;
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
