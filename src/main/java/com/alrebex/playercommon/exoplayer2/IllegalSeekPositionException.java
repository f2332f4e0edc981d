package com.alrebex.playercommon.exoplayer2;

import internal.sdk.player.core.Timeline;

/**
 * Thrown when an attempt is made to seek to a position that does not exist in the player's
 * {@link Timeline}.
 */
public final class IllegalSeekPositionException extends IllegalStateException {

  /** The timeline. */
  public final Timeline timeline;
  /** The attempted seek window index. */
  public final int windowIndex;
  /** The attempted seek position. */
  public final long positionMs;

  /**
   * Creates a new instance with the given timeline, window index and seek position.
   */
  public IllegalSeekPositionException(Timeline timeline, int windowIndex, long positionMs) {
    // The arguments are kept as given, so handlers can report which timeline, window and position
    // were rejected.
    this.timeline = timeline;
    this.windowIndex = windowIndex;
    this.positionMs = positionMs;
  }

}
