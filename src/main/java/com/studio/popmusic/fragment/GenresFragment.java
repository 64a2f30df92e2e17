/*
 * Shows in a two-column grid the server's playlists whose is_featured is not 1. It follows the
 * same flow as FeaturedFragment, with the opposite filter value. getApp fetches the app record,
 * filters its playlist list in place, appends the remaining playlists to the playlists field and
 * passes them to the adapter. Since the adapter is built from that field, a recreated view shows
 * playlists from an earlier successful request.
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

public class GenresFragment extends Fragment {
    private ProgressBar loading;
    private RecyclerView recyclerView;
    private PlaylistAdapter adapter;
    private TextView noPlaylist;
    private ApiBuilder.Service apiService = ApiBuilder.getService();
    private List<Playlist> playlists = new ArrayList<>();
    private boolean isFirstLoad = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the same layout as FeaturedFragment, so the view ids looked up below are the
        // ones that file uses.
        View view = inflater.inflate(R.layout.fragment_featured, container, false);

        loading = view.findViewById(R.id.playlist_loading);
        noPlaylist = view.findViewById(R.id.no_playlist_text);
        recyclerView = view.findViewById(R.id.playlist_grid);

        initRecyclerView();

        // getApp clears isFirstLoad and a failed request sets it again, so returning to this view
        // reuses the playlists field without a new request, and retries after a failed one.
        if (isFirstLoad) {
            getApp();
        }

        return view;
    }

    private void getApp() {
        // Cleared before the request, so a view recreated while the request is pending does not
        // send a second one.
        isFirstLoad = false;
        loading.setVisibility(View.VISIBLE);
        apiService.getApp(Instance.appId, ServerConfig.getConfigString(getActivity(), ServerConfig.ACCESS_TOKEN)).enqueue(new Callback<App>() {
            @Override
            public void onResponse(Call<App> call, Response<App> response) {
                if (response.isSuccessful()) {
                    App app = response.body();
                    // Filters app.playlists in place and gets that same list back.
                    List<Playlist> playlists = getPlaylistByType(app.playlists);

                    // Only the empty case changes noPlaylist; otherwise the layout's own
                    // visibility stands.
                    if (playlists.size() == 0) {
                        noPlaylist.setVisibility(View.VISIBLE);
                    }

                    // Appends to the field so later views reuse the result, while the adapter
                    // receives the filtered list.
                    GenresFragment.this.playlists.addAll(playlists);
                    adapter.setPlaylists(playlists);
                    loading.setVisibility(View.GONE);
                } else {
                    // A non-success response is treated like a network failure: the flag is set
                    // again so the next view retries.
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
     * Removes through the iterator every playlist whose is_featured equals 1, keeping the rest.
     * For example, flags [1, 0, 2] leave the second and third. The list passed in must support
     * removal.
     */
    private List<Playlist> getPlaylistByType(List<Playlist> playlists) {
        int type = 1;
        Iterator<Playlist> it = playlists.iterator();
        while (it.hasNext()) {
            Playlist p = it.next();
            if (p.is_featured == type) {
                it.remove();
            }
        }
        return playlists;
    }

    private void initRecyclerView() {
        // Two columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Built from the playlists field, so a recreated view shows what an earlier request
        // loaded.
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
