/*
 * Carries a PlaybackStatus value in a public field set by the constructor.
 */
package com.studio.popmusic.event;

import com.studio.popmusic.constant.PlaybackStatus;

public class OnPlaybackStatus {
    public PlaybackStatus status;

    public OnPlaybackStatus(PlaybackStatus status) {
        this.status = status;
    }
}
