/*
 * Seven named playback states, declared in order from STOP to RELEASED.
 */
package com.studio.popmusic.constant;

public enum PlaybackStatus {
    STOP,
    PREPARING,
    PREPARED,
    PLAYING,
    PAUSED,
    COMPLETE,
    RELEASED
}
