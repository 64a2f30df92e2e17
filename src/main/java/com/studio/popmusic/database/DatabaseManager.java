/*
 * Stores playlists and their tracks in a local SQLite database and reads them back as Playlist and
 * Track objects. The single enum constant holds one DatabaseHelper, which init creates from a
 * Context. Every query goes through that helper, so init must run first or those calls fail with a
 * NullPointerException. Tracks point at playlists only through their playlist_id column, so
 * playlist rows and track rows are added and removed by separate calls. Each read opens a cursor,
 * copies its rows into new model objects and closes it.
 */
package com.studio.popmusic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.studio.popmusic.model.Playlist;
import com.studio.popmusic.model.Track;

import java.util.ArrayList;
import java.util.List;

public enum  DatabaseManager {
    INSTANCE;

    /**
     * Null until init runs, then set once and reused by every query.
     */
    private DatabaseHelper mDatabaseHelper;
    public static final String NAME = "music.db";
    public static final int VERSION = 1;

    /**
     * Only the first call creates the helper; later calls keep the first one, even when they pass
     * another Context.
     */
    public static void init (Context context) {
        if (INSTANCE.mDatabaseHelper == null) {
            INSTANCE.mDatabaseHelper = new DatabaseHelper(context);
        }
    }

    /**
     * Inserts only name and thumbnail, so any id already on the Playlist is ignored. SQLite
     * assigns the id, and created_at takes the current time. Returns the new row id, or -1 for a
     * null playlist or a failed insert.
     */
    public long addPlaylist (Playlist playlist) {
        // Gets the data repository in write mode
        if (playlist == null) {
            return -1;
        } else {
            ContentValues values = new ContentValues();
            values.put(PlaylistSchema.PLAYLIST_NAME, playlist.name);
            values.put(PlaylistSchema.PLAYLIST_THUMBNAIL, playlist.thumbnail);

            long newRowId;
            newRowId = mDatabaseHelper.getWritableDatabase().insert(
                    PlaylistSchema.TABLE_PLAYLIST,
                    null,
                    values);
            return newRowId;
        }
    }

    /**
     * Playlists come back newest first, ordered by created_at, then by id for playlists created
     * within the same second. An empty table gives an empty list, never null.
     */
    public List<Playlist> getPlaylists () {
        List<Playlist> playlists = new ArrayList<>();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        String[] columnsSelect = {
                PlaylistSchema.PLAYLIST_ID,
                PlaylistSchema.PLAYLIST_NAME,
                PlaylistSchema.PLAYLIST_THUMBNAIL
        };
        String sortOrder =
                PlaylistSchema.PLAYLIST_CREATED_AT + " DESC, " + PlaylistSchema.PLAYLIST_ID + " DESC";

        Cursor cursor = db.query(
                PlaylistSchema.TABLE_PLAYLIST,   // The table to query
                columnsSelect,             // The columns to return
                null,                     // The columns for the WHERE clause
                null,                     // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                sortOrder                 // The sort order
        );

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(PlaylistSchema.PLAYLIST_ID));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(PlaylistSchema.PLAYLIST_NAME));
            String thumbnail = cursor.getString(cursor.getColumnIndexOrThrow(PlaylistSchema.PLAYLIST_THUMBNAIL));

            // The integer id column is read as text and parsed back to an int; for example, row id
            // 7 arrives as "7".
            Playlist playlist = new Playlist(Integer.parseInt(id), name, thumbnail);
            playlists.add(playlist);
        }

        cursor.close();

        return playlists;
    }

    /**
     * Writes a new row without an id, so SQLite assigns one and adding the same Track twice stores
     * two rows. playback_count and favoritings_count are left NULL. Returns the new row id, or -1
     * for null input or a failed insert.
     */
    public long addTrack (Track track) {
        if (track == null) {
            return -1;
        } else {
            ContentValues values = new ContentValues();
            values.put(TrackSchema.PLAYLIST_ID, track.playlistId);
            values.put(TrackSchema.TRACK_TITLE, track.title);
            values.put(TrackSchema.TRACK_ARTWORK_URL, track.artworkUrl);
            values.put(TrackSchema.TRACK_STREAM_URL, track.streamUrl);

            long newRowId;
            newRowId = mDatabaseHelper.getWritableDatabase().insert(
                    TrackSchema.TABLE_TRACK,
                    null,
                    values);
            return newRowId;
        }
    }

    /**
     * Looks up the one row that matches both ids. Returns a Track with only id and title filled,
     * or null when no row matches.
     */
    public Track getTrack (String trackId, String playlistId) {
        Cursor cursor = null;
        Track track = null;
        try {
            SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM track WHERE id=? and playlist_id=?", new String[]{trackId, playlistId});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                String myTrackId = cursor.getString(cursor.getColumnIndexOrThrow(TrackSchema.TRACK_ID));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(TrackSchema.TRACK_TITLE));

                track = new Track();
                track.id = Integer.parseInt(myTrackId);
                track.title = title;
            }
        } finally {
            cursor.close();
        }
        return track;
    }

    /**
     * Returns every track whose playlist_id equals the argument, in descending title order under
     * SQLite's default binary comparison, so "Blue" comes before "Alpha". The playlistId of each
     * returned Track is not set, and no match gives an empty list.
     */
    public List<Track> getTracks (String playlistId) {
        List<Track> tracks = new ArrayList<>();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        String[] columnsSelect = {
                TrackSchema.TRACK_ID,
                TrackSchema.TRACK_TITLE,
                TrackSchema.TRACK_ARTWORK_URL,
                TrackSchema.TRACK_STREAM_URL,
        };
        String sortOrder =
                TrackSchema.TRACK_TITLE + " DESC";

        String selection = TrackSchema.PLAYLIST_ID + " = ?";
        String[] selectionArgs = { playlistId };

        Cursor cursor = db.query(
                TrackSchema.TABLE_TRACK,   // The table to query
                columnsSelect,             // The columns to return
                selection,                     // The columns for the WHERE clause
                selectionArgs,                     // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                sortOrder                 // The sort order
        );

        while (cursor.moveToNext()) {
            Track track = new Track();

            // Read as a long and narrowed to int to fit Track.id.
            track.id = (int) cursor.getLong(cursor.getColumnIndexOrThrow(TrackSchema.TRACK_ID));
            track.title = cursor.getString(cursor.getColumnIndexOrThrow(TrackSchema.TRACK_TITLE));
            track.artworkUrl = cursor.getString(cursor.getColumnIndexOrThrow(TrackSchema.TRACK_ARTWORK_URL));
            track.streamUrl = cursor.getString(cursor.getColumnIndexOrThrow(TrackSchema.TRACK_STREAM_URL));

            tracks.add(track);
        }

        cursor.close();

        return tracks;
    }

    /**
     * Deletes the row with this id in this playlist and returns how many rows were removed, which
     * is 0 or 1 because id is the primary key.
     */
    public long removeTrack (int trackId, int playlistId) {
        String selection = TrackSchema.TRACK_ID + " = ? and playlist_id=?";
        String[] selectionArgs = { String.valueOf(trackId), String.valueOf(playlistId)};
        long deletedRows = mDatabaseHelper.getReadableDatabase().delete(TrackSchema.TABLE_TRACK, selection, selectionArgs);
        return deletedRows;
    }

    /**
     * Deletes every track of one playlist and returns how many were removed, or 0 if it had none.
     */
    public long removeTrackByPlaylist (int playlistId) {
        String selection = "playlist_id=?";
        String[] selectionArgs = { String.valueOf(playlistId)};
        long deletedRows = mDatabaseHelper.getReadableDatabase().delete(TrackSchema.TABLE_TRACK, selection, selectionArgs);
        return deletedRows;
    }

    /**
     * Deletes only the playlist row, and its tracks stay in the track table until
     * removeTrackByPlaylist is called with the same id. Returns 1 if the playlist existed, else 0.
     */
    public long removePlaylist (int playlistId) {
        String selection = PlaylistSchema.PLAYLIST_ID + " = ?";
        String[] selectionArgs = { String.valueOf(playlistId)};
        long deletedRows = mDatabaseHelper.getReadableDatabase().delete(PlaylistSchema.TABLE_PLAYLIST, selection, selectionArgs);
        return deletedRows;
    }

    /**
     * Overwrites the name of one playlist and returns the count of updated rows, which is 0 when
     * the id does not exist. A null name stores NULL.
     */
    public long renamePlaylist (int playlistId, String playlistName) {
        ContentValues values = new ContentValues();
        values.put(PlaylistSchema.PLAYLIST_NAME, playlistName);

        String selection = PlaylistSchema.PLAYLIST_ID + " = ?";
        String[] selectionArgs = { String.valueOf(playlistId)};

        long count = mDatabaseHelper.getWritableDatabase().update(
                PlaylistSchema.TABLE_PLAYLIST,
                values,
                selection,
                selectionArgs);

        return count;
    }


    /**
     * Returns a Playlist carrying only its name, or null when no row has this id; id and thumbnail
     * are not copied from the row.
     */
    public Playlist getPlaylist (String playlistId) {
        Cursor cursor = null;
        Playlist playlist = null;
        try {
            SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM playlist WHERE id=?", new String[]{playlistId});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                String name = cursor.getString(cursor.getColumnIndexOrThrow(PlaylistSchema.PLAYLIST_NAME));

                playlist = new Playlist();
                playlist.name = name;
            }

        } finally {
            cursor.close();
        }
        return playlist;
    }

}
