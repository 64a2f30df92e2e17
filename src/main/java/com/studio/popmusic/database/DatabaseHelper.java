/*
 * Creates the playlist and track tables on the first open. When DatabaseManager.VERSION rises,
 * both tables are dropped and created again, so every stored row is lost.
 */
package com.studio.popmusic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, DatabaseManager.NAME, null, DatabaseManager.VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(PlaylistSchema.COMMAND_CREATE_TABLE);
        db.execSQL(TrackSchema.COMMAND_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(PlaylistSchema.COMMAND_DROP_TABLE);
        db.execSQL(TrackSchema.COMMAND_DROP_TABLE);
        onCreate(db);
    }
}
