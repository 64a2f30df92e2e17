/*
 * Builds one Retrofit proxy for Config.API_SOUND_CLOUD_URL, created once at class load, whose
 * single call searches tracks and parses the reply as a JSON list of Track.
 */
package com.studio.popmusic.Api;

import com.studio.popmusic.Config;
import com.studio.popmusic.model.Track;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class SoundCloudApiBuilder {
    private static final Retrofit RETROFIT = new Retrofit.Builder()
            .baseUrl(Config.API_SOUND_CLOUD_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    private static final SCService SERVICE = RETROFIT.create(SCService.class);

    public static SCService getService() {
        return SERVICE;
    }

    public interface SCService {
        /**
         * limit and offset select a page of results; SearchResultActivity passes its stored access
         * token as client_id.
         */
        @GET("/tracks")
        Call<List<Track>> searchTracks(@Query("q") String query, @Query("limit") int limit, @Query("offset") int offset, @Query("client_id") String clientId);
    }
}
