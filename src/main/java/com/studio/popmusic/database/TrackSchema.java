/*
 * Holds the track table's name, its column names and its create and drop SQL.
 */
package com.studio.popmusic.database;

class TrackSchema {
    public static String TABLE_TRACK = "track";

    public static String TRACK_ID = "id";
    public static String PLAYLIST_ID = "playlist_id";
    public static String TRACK_TITLE = "title";
    public static String TRACK_ARTWORK_URL = "artwork_url";
    public static String TRACK_STREAM_URL = "stream_url";
    public static String TRACK_PLAYBACK_COUNT = "playback_count";
    public static String TRACK_FAVORITINGS_COUNT = "favoritings_count";
    /**
     * playlist_id is a plain INTEGER with no foreign key, so removing a playlist does not remove
     * its tracks. id is assigned by SQLite on insert. addTrack does not write the two count
     * columns, so they stay NULL.
     */
    public static String COMMAND_CREATE_TABLE =
            "CREATE TABLE " + TrackSchema.TABLE_TRACK + " ("
                    + TrackSchema.TRACK_ID + " INTEGER PRIMARY KEY UNIQUE,"
                    + TrackSchema.PLAYLIST_ID + " INTEGER, "
                    + TrackSchema.TRACK_TITLE + " VARCHAR, "
                    + TrackSchema.TRACK_ARTWORK_URL + " VARCHAR, "
                    + TrackSchema.TRACK_STREAM_URL + " VARCHAR, "
                    + TrackSchema.TRACK_PLAYBACK_COUNT + " INTEGER, "
                    + TrackSchema.TRACK_FAVORITINGS_COUNT + " INTEGER "
                    + ")"
            ;

    public static String COMMAND_DROP_TABLE = "DROP TABLE IF EXISTS " + TrackSchema.TABLE_TRACK + ";";
}
