/*
 * Two track list kinds, LOCAL and REMOTE, carrying no data.
 */
package com.studio.popmusic.constant;

public enum TrackListType {
    LOCAL,
    REMOTE
}
