/*
 * Fetches the app record from the server and shows its playlists whose is_featured is not 0 in a
 * two-column grid. getApp sends one request, filters the returned list in place with
 * getPlaylistByType, adds the remaining playlists to the playlists field and passes them to the
 * adapter. Because initRecyclerView builds the adapter from that field, a recreated view shows
 * what an earlier request loaded. The isFirstLoad flag decides whether another request is needed.
 */
package com.studio.popmusic.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.studio.popmusic.Api.ApiBuilder;
import com.studio.popmusic.Instance;
import com.studio.popmusic.R;
import com.studio.popmusic.ServerConfig;
import com.studio.popmusic.adapter.PlaylistAdapter;
import com.studio.popmusic.model.App;
import com.studio.popmusic.model.Playlist;
import com.studio.popmusic.util.Helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeaturedFragment extends Fragment {
    private ProgressBar loading;
    private RecyclerView recyclerView;
    private LinearLayout dragView;
    private PlaylistAdapter adapter;
    private TextView noPlaylist;
    private ApiBuilder.Service apiService = ApiBuilder.getService();
    /**
     * Kept on the fragment so each recreated view's adapter is built from playlists already
     * fetched.
     */
    private List<Playlist> playlists = new ArrayList<>();
    /**
     * Cleared when the request goes out and set again if it fails, so a recreated view reuses the
     * playlists field without another request, and retries after a failed one.
     */
    private boolean isFirstLoad = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_featured, container, false);

        loading = view.findViewById(R.id.playlist_loading);
        noPlaylist = view.findViewById(R.id.no_playlist_text);
        recyclerView = view.findViewById(R.id.playlist_grid);

        initRecyclerView();
        if (isFirstLoad) {
            getApp();
        }

        return view;
    }

    private void getApp() {
        // onCreateView calls this only while isFirstLoad is true, so clearing it here keeps a
        // request in flight from being sent again.
        isFirstLoad = false;
        loading.setVisibility(View.VISIBLE);
        apiService.getApp(Instance.appId, ServerConfig.getConfigString(getActivity(), ServerConfig.ACCESS_TOKEN)).enqueue(new Callback<App>() {
            @Override
            public void onResponse(Call<App> call, Response<App> response) {
                if (response.isSuccessful()) {
                    App app = response.body();
                    // The filter removes entries from app.playlists itself and returns that same
                    // list object.
                    List<Playlist> playlists = getPlaylistByType(app.playlists);

                    // Only the empty case changes noPlaylist here; otherwise the layout's own
                    // visibility stands.
                    if (playlists.size() == 0) {
                        noPlaylist.setVisibility(View.VISIBLE);
                    }

                    // The field keeps the filtered playlists for later views, while the adapter is
                    // handed the filtered list itself.
                    FeaturedFragment.this.playlists.addAll(playlists);
                    adapter.setPlaylists(playlists);

                    loading.setVisibility(View.GONE);
                } else {
                    isFirstLoad = true;
                    loading.setVisibility(View.GONE);
                    Helper.showMessage(getActivity(), "Server error. Please comeback later");
                }
            }

            @Override
            public void onFailure(Call<App> call, Throwable t) {
                isFirstLoad = true;
                loading.setVisibility(View.GONE);
                Helper.showMessage(getActivity(), "Server error. Please comeback later");
            }
        });
    }

    /**
     * Removes through the iterator every playlist whose is_featured equals 0, keeping the rest.
     * For example, flags [1, 0, 2] leave the first and third. Iterator.remove avoids the
     * ConcurrentModificationException that removing inside a for-each loop would raise. The list
     * passed in must support removal.
     */
    private List<Playlist> getPlaylistByType(List<Playlist> playlists) {
        int type = 0;
        Iterator<Playlist> it = playlists.iterator();
        while(it.hasNext()){
            Playlist p = it.next();
            if(p.is_featured == type){
                it.remove();
            }
        }
        return playlists;
    }

    private void initRecyclerView() {
        // Two columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new PlaylistAdapter(getActivity(), playlists);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
