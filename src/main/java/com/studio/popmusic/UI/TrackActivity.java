/*
 * Shows the tracks of one playlist and plays them through a sliding-up player panel with a mini
 * player. onCreate reads the playlist id and list type from the intent, builds the adapter, and
 * then fills it in one of two ways: a local list is read at once from DatabaseManager, while a
 * remote list is fetched a page at a time by getPlaylist, which scrolling calls again near the end
 * of the list. Tapping a row writes the current list and the chosen id to StorageUtil, prepares
 * the player, posts OnNewTrack and expands the panel. A stored audio id of -1 means no track has
 * been chosen, so the panel stays hidden and the list gets no bottom padding.
 */
package com.studio.popmusic.UI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.studio.popmusic.Api.ApiBuilder;
import com.studio.popmusic.Config;
import com.studio.popmusic.R;
import com.studio.popmusic.ServerConfig;
import com.studio.popmusic.adapter.PlaylistAdapter;
import com.studio.popmusic.adapter.TrackAdapter;
import com.studio.popmusic.constant.PlaybackStatus;
import com.studio.popmusic.constant.TrackListType;
import com.studio.popmusic.database.DatabaseManager;
import com.studio.popmusic.event.OnNewTrack;
import com.studio.popmusic.event.OnPanelCollapsed;
import com.studio.popmusic.event.OnPanelExpanded;
import com.studio.popmusic.event.OnShowIntersAds;
import com.studio.popmusic.fragment.MediaPlayerFragment;
import com.studio.popmusic.fragment.MiniPlayerFragment;
import com.studio.popmusic.model.Playlist;
import com.studio.popmusic.model.Track;
import com.studio.popmusic.service.MediaPlayerService;
import com.studio.popmusic.util.AdManager;
import com.studio.popmusic.util.Helper;
import com.studio.popmusic.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrackActivity extends BaseActivity implements MiniPlayerFragment.OnMiniPlayerFragmentInteractionListener, TrackAdapter.OnItemClickListener, MediaPlayerFragment.OnFragmentInteractionListener {
    private ProgressBar loading;
    private TextView noTracklist;
    private RecyclerView recyclerView;
    private LinearLayout miniPlayerContainer;
    private SlidingUpPanelLayout trackLayout;
    private AdView avBanner;
    private LinearLayoutManager layoutManager;
    private int playlistId;
    private List<Track> trackList = new ArrayList<>();
    private TrackAdapter adapter;
    private ApiBuilder.Service apiService = ApiBuilder.getService();
    /**
     * The LOCAL default is overwritten in onCreate by the serializable extra from the intent.
     */
    private TrackListType trackListType = TrackListType.LOCAL;
    private boolean isLastPage = false;
    private boolean isLoading = false;
    /**
     * Offset sent with the next page request; each successful response moves it forward by
     * Config.limit, so with a limit of 20 the requests ask for offsets 0, 20, 40 and so on.
     */
    private int offset = 0;
    private StorageUtil storage = new StorageUtil(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);

        loading = findViewById(R.id.track_list_loading);
        noTracklist = findViewById(R.id.no_track_text);
        miniPlayerContainer = findViewById(R.id.mini_player_container);
        trackLayout = findViewById(R.id.track_layout);
        avBanner = findViewById(R.id.av_banner);

        Intent intent = getIntent();
        // Falls back to 0 when the intent carries no playlist id.
        playlistId = intent.getIntExtra(PlaylistAdapter.PLAYLIST_ID, 0);
        trackListType = (TrackListType) intent.getSerializableExtra(PlaylistAdapter.TRACK_LIST_TYPE);

        // The adapter must exist before setUpTrackListType runs, because that method passes the
        // loaded tracks to it.
        initRecyclerView();
        setUpTrackLayout();
        setUpTrackListType();
        loadBannerAd();

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_background));
        addFragments();
        setVisibleDragView();
    }

    private void loadBannerAd() {
        // The banner is shown and loaded only when the server config value is exactly 1; otherwise
        // it keeps its layout visibility.
        int isAds = ServerConfig.getConfigInt(this, ServerConfig.IS_ADS);
        if (isAds == 1) {
            avBanner.setVisibility(View.VISIBLE);
            AdManager.getInstance().loadBanner(avBanner);
        }
    }

    private void setUpTrackListType() {
        String playlistName;
        if (trackListType == TrackListType.LOCAL) {
            // Local playlists are looked up by their id as a string and load synchronously, so the
            // empty-list label can be set right away.
            trackList = DatabaseManager.INSTANCE.getTracks(Integer.toString(playlistId));

            Playlist playlist = DatabaseManager.INSTANCE.getPlaylist(Integer.toString(playlistId));
            playlistName = playlist.name;

            adapter.setTracks(trackList);
            if (trackList.size() == 0) {
                noTracklist.setVisibility(View.VISIBLE);
            } else {
                noTracklist.setVisibility(View.GONE);
            }
        } else {
            // Remote playlists take their title from the intent, because the tracks arrive later
            // through the asynchronous request.
            playlistName = getIntent().getStringExtra(PlaylistAdapter.PLAYLIST_NAME);
            getPlaylist();
        }
        setTitle(playlistName);
    }

    private void setUpTrackLayout() {
        trackLayout.addPanelSlideListener(panelListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The adapter listens on the event bus only between onStart and onStop, matching the
        // visible lifetime of the screen.
        if (adapter != null) adapter.registerEventBus();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) adapter.unregisterEventBus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (avBanner != null) avBanner.pause();
        // Passing 0 for both animations turns off the transition animation when the screen is
        // left.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (avBanner != null) avBanner.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (avBanner != null) {
            avBanner.destroy();
            avBanner = null;
        }
        // The listener added in setUpTrackLayout is removed here, so the panel keeps no reference
        // to it after destroy.
        if (trackLayout != null) trackLayout.removePanelSlideListener(panelListener);
    }

    public void setVisibleDragView() {
        // A stored id of -1 hides the panel entirely; any other id shows it collapsed, ready to be
        // pulled up.
        if (storage.loadAudioId() == -1) {
            trackLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        } else {
            trackLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.track_list);
        adapter = new TrackAdapter(this, trackList, trackListType);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(this);
        adapter.setCurrentPlaylistId(playlistId);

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
                // Local lists are loaded in full at once, so only remote lists page on scroll.
                if (trackListType == TrackListType.LOCAL) return;

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Loads the next page when the last visible row reaches the end of the list, no
                // request is running, no empty page has arrived yet, and the list holds at least
                // one full page. For example, with a limit of 20, 20 items and the first visible
                // row at 12 with 8 rows visible, 8 + 12 >= 20 starts a request. A first page
                // shorter than the limit never triggers another one.
                if (!isLastPage && !isLoading && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= Config.limit) {
                    getPlaylist();
                }
            }
        });
    }

    private void getPlaylist() {
        // Guards against overlapping requests; the flag is cleared in both onResponse and
        // onFailure.
        if (isLoading) return;
        isLoading = true;
        loading.setVisibility(View.VISIBLE);
        apiService.getPlaylist(playlistId, Config.limit, offset, ServerConfig.getConfigString(this, ServerConfig.ACCESS_TOKEN)).enqueue(new Callback<Playlist>() {
            @Override
            public void onResponse(Call<Playlist> call, Response<Playlist> response) {
                if (response.isSuccessful()) {
                    Playlist playlist = response.body();
                    // An empty page marks the end of the list, so the scroll listener stops asking
                    // for more. The empty page is still appended, which changes nothing, and the
                    // offset still advances.
                    if (playlist.tracks.size() == 0) {
                        isLastPage = true;
                    }
                    // New tracks are appended to the same list that playAudio stores and
                    // onPlaylistItemClick indexes by position.
                    trackList.addAll(playlist.tracks);
                    adapter.setTracks(trackList);
                    // calculate new offset
                    offset += Config.limit;
                } else {
                    // An HTTP error leaves the offset unchanged, so the next scroll asks for the
                    // same page again.
                    Helper.showMessage(TrackActivity.this, "Internet error");
                }

                loading.setVisibility(View.GONE);
                isLoading = false;
            }

            @Override
            public void onFailure(Call<Playlist> call, Throwable t) {
                loading.setVisibility(View.GONE);
                isLoading = false;
                Helper.showMessage(TrackActivity.this, "Internet error");
            }
        });
    }

    private void playAudio(int id) {
        // The whole visible list and the chosen id are written to storage before prepareMedia is
        // called.
        storage.storeTracks(trackList);
        storage.storeAudioId(id);
        player.prepareMedia();
    }

    private SlidingUpPanelLayout.PanelSlideListener panelListener = new SlidingUpPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            // The mini player is hidden once the panel is more than halfway open and shown again
            // below halfway; at exactly 0.5 neither branch runs and the visibility stays as it
            // was.
            if (slideOffset > 0.5) {
                miniPlayerContainer.setVisibility(View.GONE);
            }
            if (slideOffset < 0.5) {
                miniPlayerContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            // Other components learn the panel state through these event bus posts, not through
            // direct calls.
            if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                EventBus.getDefault().post(new OnPanelExpanded());
            }
            if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                EventBus.getDefault().post(new OnPanelCollapsed());
            }
        }
    };

    @Override
    protected void afterAddFragments() {
        super.afterAddFragments();
        final float scale = getResources().getDisplayMetrics().density;

        if (storage.loadAudioId() == -1) {
            recyclerView.setPadding(0, 0, 0, 0);
        } else {
            // Converts 45 dp to pixels, rounding to the nearest pixel: at density 2.0, 45 * 2.0 +
            // 0.5 = 90.5, which truncates to 90.
            int paddingBottom = (int) (45 * scale + 0.5f);
            recyclerView.setPadding(0, 0, 0, paddingBottom);
        }
    }

    public void expandDragView() {
        if (storage.loadAudioId() != -1) {
            final float scale = getResources().getDisplayMetrics().density;
            // Uses 55 dp of padding here instead of 45; at density 3.0 this gives (int) 165.5 =
            // 165 pixels.
            int paddingBottom = (int) (55 * scale + 0.5f);
            recyclerView.setPadding(0, 0, 0, paddingBottom);
            trackLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    @Override
    public void onPressPlayerControl(View playerControl) {
        if (serviceBound) {
            // The one button cycles playback: a stopped player prepares again, a paused one
            // resumes, and a playing one pauses. Nothing happens while the service is not bound.
            if (player.playbackStatus == PlaybackStatus.STOP) {
                player.prepareMedia();
            } else if (player.playbackStatus == PlaybackStatus.PAUSED) {
                player.resumeMedia();
            } else if (player.playbackStatus == PlaybackStatus.PLAYING) {
                player.pauseMedia();
            }
        }
    }

    @Override
    public void onPressNextControl(View playerControl) {
        if (serviceBound) {
            player.skipToNext();
        }
    }

    @Override
    public void onPressPreviousControl(View playerControl) {
        if (serviceBound) {
            player.skipToPrevious();
        }
    }

    @Override
    public void onPressMiniPlayerFragment() {
        trackLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Override
    public MediaPlayerService getService() {
        return player;
    }

    @Override
    public void onMediaPlayerBackPressed() {
        onBackPressed();
    }

    @Override
    public void onPlaylistItemClick(View view, int position) {
        // The position indexes trackList directly, so the adapter has to show that same list in
        // the same order.
        playAudio(trackList.get(position).id);
        EventBus.getDefault().post(new OnNewTrack());
        expandDragView();
    }

    @Override
    public void removeTrackFromPlaylistLocal(int trackId, int playlistId) {
        DatabaseManager.INSTANCE.removeTrack(trackId, playlistId);
        // The parameter playlistId hides the field here, so the reload uses the id passed in. The
        // list is replaced by a fresh database read, not edited in place.
        trackList = DatabaseManager.INSTANCE.getTracks(Integer.toString(playlistId));
        adapter.setTracks(trackList);
        Helper.showMessage(this, "Removed successfully");
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open or dragging panel to collapsed; only when it is already
        // collapsed or hidden does it leave the screen.
        if (trackLayout.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING || trackLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            trackLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOnShowIntersAds(OnShowIntersAds event) {
        InterstitialAd interstitialAd = AdManager.getInstance().getInterstitialAd();
        // The interstitial is shown only when already loaded, and the event callback is passed to
        // AdManager only when it is not null; otherwise the event is dropped.
        if (interstitialAd.isLoaded()) {
            if (event.callback != null) AdManager.getInstance().setCallable(event.callback);
            interstitialAd.show();
        }
    }
}
