/*
 * Each public method names one user action and passes an id and a name to log. The result is one
 * info line under the tag "EventLog", such as "Choose playlist: id=2, name=Chill Out".
 */
package com.studio.popmusic.util;

import android.util.Log;

import com.studio.popmusic.ActionEventFabric;

/**
 * Records the user's actions under ActionEventFabric's names in the log.
 */
public class EventLog {
    private static final String TAG = "EventLog";

    public static void choosePlaylist(int playlistId, String playlistName) {
        log(ActionEventFabric.CHOOSE_PLAYLIST, playlistId, playlistName);
    }

    public static void chooseTrack(int trackId, String trackTitle) {
        log(ActionEventFabric.CHOOSE_TRACK, trackId, trackTitle);
    }

    public static void favoriteTrack(int trackId, String trackTitle) {
        log(ActionEventFabric.FAVORITE_TRACK, trackId, trackTitle);
    }

    public static void shareTrack(int trackId, String trackTitle) {
        log(ActionEventFabric.SHARE_TRACK, trackId, trackTitle);
    }

    private static void log(String event, int id, String name) {
        Log.i(TAG, event + ": id=" + id + ", name=" + name);
    }
}
