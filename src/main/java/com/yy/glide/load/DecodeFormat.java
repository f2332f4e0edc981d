/*
 * Bitmap decode formats, with PREFER_RGB_565 exposed as the DEFAULT constant.
 */
package com.yy.glide.load;

public enum DecodeFormat {
  @Deprecated ALWAYS_ARGB_8888,
  PREFER_ARGB_8888,
  PREFER_RGB_565;

  public static final DecodeFormat DEFAULT = PREFER_RGB_565;
}
