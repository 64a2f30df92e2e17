/*
 * Holds the playlist table's name, its column names and the SQL that creates and drops it.
 */
package com.studio.popmusic.database;

class PlaylistSchema {
    public static String TABLE_PLAYLIST = "playlist";

    public static String PLAYLIST_ID = "id";
    public static String PLAYLIST_NAME = "name";
    public static String PLAYLIST_THUMBNAIL = "thumbnail";
    public static String PLAYLIST_CREATED_AT = "created_at";

    /**
     * id is INTEGER PRIMARY KEY, so SQLite fills it with a new rowid on insert. created_at
     * defaults to CURRENT_TIMESTAMP, which only resolves to the second, so getPlaylists breaks
     * ties by id.
     */
    public static String COMMAND_CREATE_TABLE =
            "CREATE TABLE " + PlaylistSchema.TABLE_PLAYLIST + " ("
            + PlaylistSchema.PLAYLIST_ID + " INTEGER PRIMARY KEY UNIQUE,"
            + PlaylistSchema.PLAYLIST_NAME + " VARCHAR, "
            + PlaylistSchema.PLAYLIST_THUMBNAIL + " VARCHAR, "
            + PlaylistSchema.PLAYLIST_CREATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP)";

    public static String COMMAND_DROP_TABLE = "DROP TABLE IF EXISTS " + PlaylistSchema.TABLE_PLAYLIST + ";";
}
