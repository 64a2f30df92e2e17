/*
 * Gson-mapped track record holding its id, playlist id, title, stream and artwork URLs, and play
 * and favourite counts.
 */
package com.studio.popmusic.model;

import com.google.gson.annotations.SerializedName;

public class Track {
    @SerializedName("id")
    public int id;

    @SerializedName("playlist_id")
    public int playlistId;

    @SerializedName("title")
    public String title;

    @SerializedName("stream_url")
    public String streamUrl;

    @SerializedName("artwork_url")
    public String artworkUrl;

    /**
     * Returns an empty string for a null artworkUrl, otherwise the URL with every "large.jpg"
     * replaced by "t500x500.jpg".
     */
    public String getHighArtworkUrl() {
        if(artworkUrl == "" || artworkUrl == null)
            return "";
        return artworkUrl.replace("large.jpg", "t500x500.jpg");
    }

    @SerializedName("playback_count")
    public int playbackCount;

    @SerializedName("favoritings_count")
    public int favoritingsCount;
}
