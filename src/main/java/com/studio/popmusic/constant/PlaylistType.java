/*
 * Three fixed playlist categories, FEATURED, GENRE and MY_PLAYLIST, with no attached data.
 */
package com.studio.popmusic.constant;

public enum PlaylistType {
    FEATURED,
    GENRE,
    MY_PLAYLIST
}
