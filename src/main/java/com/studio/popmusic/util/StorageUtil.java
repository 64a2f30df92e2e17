package com.studio.popmusic.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.studio.popmusic.model.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the current track list and the chosen track's id for the screens and the player service.
 * Only the Context is kept here, since activities build this before their onCreate.
 */
public class StorageUtil {
    private static final String STORAGE = "com.studio.popmusic.STORAGE";
    private static final String AUDIO_LIST = "audioArrayList";
    private static final String AUDIO_ID = "audioId";
    private final Context context;

    public StorageUtil(Context context) {
        this.context = context;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    public void storeTracks(List<Track> tracks) {
        preferences().edit().putString(AUDIO_LIST, new Gson().toJson(tracks)).apply();
    }

    /**
     * An empty list when nothing is stored.
     */
    public ArrayList<Track> loadAudio() {
        String json = preferences().getString(AUDIO_LIST, "[]");
        return new Gson().fromJson(json, new TypeToken<ArrayList<Track>>() {}.getType());
    }

    public void storeAudioId(int id) {
        preferences().edit().putInt(AUDIO_ID, id).apply();
    }

    /**
     * -1 when no track was chosen yet.
     */
    public int loadAudioId() {
        return preferences().getInt(AUDIO_ID, -1);
    }
}
