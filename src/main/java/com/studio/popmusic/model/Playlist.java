/*
 * Gson fills this from the server's JSON by the serialized names. Fields missing from the JSON
 * keep their defaults, so tracks can be null and is_featured can be 0.
 */
package com.studio.popmusic.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Playlist {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("thumbnail")
    public String thumbnail;

    @SerializedName("is_featured")
    public int is_featured;

    @SerializedName("tracks")
    public List<Track> tracks;

    public Playlist() {
    }

    public Playlist(int id, String name, String thumbnail) {
        this.id = id;
        this.name = name;
        this.thumbnail = thumbnail;
    }
}
