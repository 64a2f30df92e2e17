/*
 * Gson-mapped app configuration: two ad rate values, an access token, ad and maintenance flags
 * held as integers, and the list of playlists.
 */
package com.studio.popmusic.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class App {

    @SerializedName("ads_rate")
    public int ads_rate;

    @SerializedName("ads_rate_v2")
    public int ads_rate_v2;

    @SerializedName("access_token")
    public String access_token;

    @SerializedName("is_ads")
    public int is_ads;

    @SerializedName("playlists")
    public List<Playlist> playlists;

    @SerializedName("is_on_maintain")
    public int is_on_maintain;
}
