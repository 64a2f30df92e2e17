/*
 * Shows a paged list of remote tracks and starts playing one when it is tapped. getPlaylist asks
 * the server for one page of Config.limit tracks at the current offset, appends the result to
 * trackList and moves offset forward. The scroll listener calls it again once the last row comes
 * into view. isLoading keeps at most one request in flight, and isLastPage stops paging after an
 * empty page. A tap stores the whole trackList and the chosen id through StorageUtil, asks the
 * activity's service to prepare media, posts OnNewTrack and opens the player panel.
 */
package com.studio.popmusic.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.studio.popmusic.Api.ApiBuilder;
import com.studio.popmusic.Config;
import com.studio.popmusic.Instance;
import com.studio.popmusic.R;
import com.studio.popmusic.ServerConfig;
import com.studio.popmusic.UI.MainActivity;
import com.studio.popmusic.adapter.TrackAdapter;
import com.studio.popmusic.constant.TrackListType;
import com.studio.popmusic.event.OnNewTrack;
import com.studio.popmusic.model.Playlist;
import com.studio.popmusic.model.Track;
import com.studio.popmusic.util.Helper;
import com.studio.popmusic.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BestFragment extends Fragment implements TrackAdapter.OnItemClickListener
{
    private MainActivity context;
    private RecyclerView recyclerView;
    private TrackAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Lives on the fragment rather than the view, so each new adapter built in initRecyclerView
     * starts from the tracks already loaded.
     */
    private List<Track> trackList = new ArrayList<>();
    private ApiBuilder.Service apiService = ApiBuilder.getService();
    private ProgressBar loading;
    /**
     * Set once a page comes back empty and never cleared, so scrolling stops asking for more after
     * that.
     */
    private boolean isLastPage = false;
    /**
     * True from the moment a request is sent until its callback runs. Both the scroll listener and
     * getPlaylist check it, so a second request cannot overlap.
     */
    private boolean isLoading = false;
    /**
     * Start index of the next page. It grows by Config.limit after each successful response,
     * including an empty one, and stays put after an error.
     */
    private int offset = 0;
    /**
     * Cleared in onStop once trackList holds tracks, so a recreated view reuses trackList instead of
     * fetching the first page again, and retries after a failed first page.
     */
    private boolean isFirstLoad = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_best, container, false);

        // The cast requires the host to be MainActivity, otherwise it throws ClassCastException.
        // Taps use setVisibleDragView, expandDragView and getService from it.
        context = (MainActivity) getActivity();
        loading = view.findViewById(R.id.track_list_loading);
        recyclerView = view.findViewById(R.id.track_list);

        initRecyclerView();
        if (isFirstLoad) {
            getPlaylist();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        isFirstLoad = trackList.isEmpty();
    }

    private void initRecyclerView() {
        adapter = new TrackAdapter(getActivity(), trackList, TrackListType.REMOTE);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter.setOnItemClickListener(this);
        setUpOnScroll();
    }

    private void setUpOnScroll() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visible = layoutManager.getChildCount();
                int total = layoutManager.getItemCount();
                int position = layoutManager.findFirstVisibleItemPosition();

                if (!isLastPage && !isLoading) {
                    // Example with a Config.limit of 20: after one page total is 20, and with 8
                    // rows visible from position 12, 8 + 12 >= 20 requests the next page. position
                    // >= 0 skips the state where no row is laid out, and total >= Config.limit
                    // keeps a first page shorter than a full page from paging.
                    if ((visible + position) >= total && position >= 0 && total >= Config.limit) {
                        getPlaylist();
                    }
                }
            }
        });
    }

    private void getPlaylist() {
        // Checked again here because onCreateView calls this directly, not only the scroll
        // listener.
        if (!isLoading) {
            isLoading = true;
            loading.setVisibility(View.VISIBLE);

            // Config.limit is the page size, and the offset below moves by it.
            apiService.getBestPlaylist(Instance.appId, Config.limit, offset, ServerConfig.getConfigString(getActivity(), ServerConfig.ACCESS_TOKEN)).enqueue(new Callback<Playlist>() {
                @Override
                public void onResponse(Call<Playlist> call, Response<Playlist> response) {
                    if (response.isSuccessful()) {
                        Playlist remotePlaylist = response.body();

                        // An empty page marks the end. Its tracks add nothing, but offset still
                        // advances below.
                        if (remotePlaylist.tracks.size() == 0) {
                            isLastPage = true;
                        }

                        trackList.addAll(remotePlaylist.tracks);
                        adapter.setTracks(trackList);
                        // Example: with a limit of 20, two successful pages leave offset at 40.
                        offset = offset + Config.limit;
                    } else {
                        // On an error offset is left unchanged, so the next scroll requests the
                        // same page again.
                        Helper.showMessage(getActivity(), "Server error. Please comeback later");
                    }
                    // Both outcomes hide the spinner and clear isLoading, so the next scroll can
                    // request again.
                    loading.setVisibility(View.GONE);
                    isLoading = false;
                }

                @Override
                public void onFailure(Call<Playlist> call, Throwable t) {
                    loading.setVisibility(View.GONE);
                    isLoading = false;
                    Helper.showMessage(getActivity(), "Server error. Please comeback later");
                }
            });
        }
    }

    @Override
    public void onPlaylistItemClick(View view, int position) {
        // position indexes trackList, the list the adapter was built from and updated with.
        playAudio(trackList.get(position).id);
        EventBus.getDefault().post(new OnNewTrack());
        context.setVisibleDragView();
        context.expandDragView();
    }

    @Override
    public void removeTrackFromPlaylistLocal(int trackId, int playlistId) {

    }

    /**
     * Stores the full current list and the chosen id, then calls prepareMedia on the service the
     * activity returns. A null service here would throw NullPointerException.
     */
    private void playAudio(int id) {
        StorageUtil storage = new StorageUtil(getActivity());
        storage.storeTracks(trackList);
        storage.storeAudioId(id);

        context.getService().prepareMedia();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
