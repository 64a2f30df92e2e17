/*
 * Builds one Retrofit client for the app server at Config.API_URL, with Gson parsing JSON replies
 * into App and Playlist objects. getService hands out the single Service proxy, which is created
 * once when the class loads. Each method returns a Call that the caller must enqueue or execute
 * itself.
 */
package com.studio.popmusic.Api;

import com.studio.popmusic.Config;
import com.studio.popmusic.model.App;
import com.studio.popmusic.model.Playlist;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class ApiBuilder {
    private static final Retrofit RETROFIT = new Retrofit.Builder()
            .baseUrl(Config.API_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    private static final Service SERVICE = RETROFIT.create(Service.class);

    public static Service getService() {
        return SERVICE;
    }

    public interface Service {
        /**
         * Each path starts with a slash, so Retrofit resolves it from the host root and drops any
         * path part of the base URL.
         */
        @GET("/api/app/{id}")
        Call<App> getApp(@Path("id") int appId, @Query("client_id") String clientId);

        @GET("/api/playlist/{id}")
        Call<Playlist> getPlaylist(@Path("id") int id, @Query("limit") int limit, @Query("offset") int offset, @Query("client_id") String clientId);

        @GET("/api/app/{id}/best")
        Call<Playlist> getBestPlaylist(@Path("id") int id, @Query("limit") int limit, @Query("offset") int offset, @Query("client_id") String clientId);

        @GET("/api/app/{id}/config")
        Call<App> getAppConfig(@Path("id") int id);
    }
}
