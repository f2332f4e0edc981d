/*
 * Memory categories, each holding a float multiplier: 0.5, 1 or 1.5.
 */
package com.yy.glide;

public enum MemoryCategory {
  LOW(0.5f),
  NORMAL(1f),
  HIGH(1.5f);

  public float multiplier;

  MemoryCategory(float multiplier) {
    this.multiplier = multiplier;
  }

  public float getMultiplier() {
    return multiplier;
  }
}
