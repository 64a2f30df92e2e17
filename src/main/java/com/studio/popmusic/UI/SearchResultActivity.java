/*
 * Shows paged search results for the query passed in the intent extra QUERY_STRING. Results are
 * fetched from the track search service and appended to trackList, which the TrackAdapter also
 * shows. Scrolling to the end calls searchSongs again, guarded by isLoading and isLastPage, with
 * offset advancing by Config.limit per page. Tapping a track saves the list and id to StorageUtil,
 * starts playback through the inherited player and expands the sliding player panel. The panel's
 * slide and state changes toggle the mini player and post panel events. The banner ad appears only
 * when the stored IS_ADS flag is 1.
 */
package com.studio.popmusic.UI;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.studio.popmusic.Api.SoundCloudApiBuilder;
import com.studio.popmusic.Config;
import com.studio.popmusic.R;
import com.studio.popmusic.ServerConfig;
import com.studio.popmusic.adapter.TrackAdapter;
import com.studio.popmusic.constant.PlaybackStatus;
import com.studio.popmusic.constant.TrackListType;
import com.studio.popmusic.event.OnNewTrack;
import com.studio.popmusic.event.OnPanelCollapsed;
import com.studio.popmusic.event.OnPanelExpanded;
import com.studio.popmusic.event.OnShowIntersAds;
import com.studio.popmusic.fragment.MediaPlayerFragment;
import com.studio.popmusic.fragment.MiniPlayerFragment;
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

public class SearchResultActivity extends BaseActivity implements
        TrackAdapter.OnItemClickListener,
        MiniPlayerFragment.OnMiniPlayerFragmentInteractionListener,
        MediaPlayerFragment.OnFragmentInteractionListener {

    private LinearLayoutManager layoutManager;
    private TrackAdapter adapter;
    private ProgressBar loading;
    private SoundCloudApiBuilder.SCService apiService = SoundCloudApiBuilder.getService();
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter and saved to storage on play; pages are only appended to it, never
     * cleared here.
     */
    public List<Track> trackList = new ArrayList<>();
    /**
     * Set once a page comes back empty; after that, scrolling no longer requests more.
     */
    private boolean isLastPage = false;
    private boolean isLoading = false;
    private String searchQuery;
    /**
     * Offset of the next page: it starts at 0 and grows by Config.limit after each successful
     * reply, giving 0, 10, 20 with a limit of 10.
     */
    private int offset = 0;
    private SlidingUpPanelLayout trackLayout;
    /**
     * Created with this activity as its context at construction time, before onCreate runs.
     */
    private StorageUtil storage = new StorageUtil(this);
    private LinearLayout miniPlayerContainer;
    private AdView avBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        loading = findViewById(R.id.track_list_loading);
        miniPlayerContainer = findViewById(R.id.mini_player_container);
        trackLayout = findViewById(R.id.track_layout);
        avBanner = findViewById(R.id.av_banner);

        searchQuery = getIntent().getStringExtra("QUERY_STRING");

        // The adapter must exist before searchSongs runs, because the reply callback pushes
        // results into it. The slide listener is added before setVisibleDragView sets the first
        // panel state.
        initRecyclerView();
        setUpTrackLayout();
        searchSongs();
        loadBannerAd();

        setTitle("Search for: " + searchQuery);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_background));
        addFragments();
        setVisibleDragView();
    }

    private void loadBannerAd() {
        // getConfigInt defaults to 1, so a missing IS_ADS value also shows the banner.
        if (ServerConfig.getConfigInt(this, ServerConfig.IS_ADS) == 1) {
            avBanner.setVisibility(View.VISIBLE);
            AdManager.getInstance().loadBanner(avBanner);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so the adapter's bus registration covers only the started period.
        if (adapter != null) adapter.registerEventBus();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.unregisterEventBus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (avBanner != null) {
            avBanner.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (avBanner != null) {
            avBanner.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (avBanner != null) {
            avBanner.destroy();
        }
        if (trackLayout != null) {
            // Drops the panel listener so its callbacks stop touching this destroyed activity's
            // views.
            trackLayout.removePanelSlideListener(panelListener);
        }
    }

    public void setVisibleDragView() {
        // A stored audio id of -1 hides the player panel; any other id shows it collapsed.
        if (storage.loadAudioId() == -1) {
            trackLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        } else {
            trackLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.track_list);
        adapter = new TrackAdapter(this, trackList, TrackListType.REMOTE);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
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
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    if (!isLastPage && !isLoading) {
                        // Loads the next page once the last item is on screen: with 10 items,
                        // first visible 4 and 6 visible, 4 + 6 reaches 10.
                        // firstVisibleItemPosition is -1 while nothing is laid out, and fewer than
                        // Config.limit items in total stops paging.
                        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                                && firstVisibleItemPosition >= 0
                                && totalItemCount >= Config.limit) {
                            searchSongs();
                        }
                    }
                }
            }
        );
    }

    private void setUpTrackLayout() {
        trackLayout.addPanelSlideListener(panelListener);
    }

    private void searchSongs() {
        // isLoading drops calls made while a request is in flight, so the scroll listener cannot
        // queue duplicate requests for the same offset.
        if (!isLoading) {
            isLoading = true;
            loading.setVisibility(View.VISIBLE);
            // The client_id is the access token that SplashActivity stored, or an empty string
            // when none is stored.
            apiService.searchTracks(searchQuery, Config.limit, offset, ServerConfig.getConfigString(this, ServerConfig.ACCESS_TOKEN)).enqueue(new Callback<List<Track>>() {
                @Override
                public void onResponse(Call<List<Track>> call, Response<List<Track>> response) {
                    if (response.isSuccessful()) {
                        List<Track> tracks = response.body();
                        // An empty page marks the end; offset still grows by limit, but isLastPage
                        // stops further scroll loads.
                        if (tracks.size() == 0) {
                            isLastPage = true;
                        }
                        trackList.addAll(tracks);
                        // The whole accumulated list is handed to the adapter each time, not just
                        // the new page.
                        adapter.setTracks(trackList);
                        offset += Config.limit;
                    } else {
                        Helper.showMessage(SearchResultActivity.this, "Internet error");
                    }
                    loading.setVisibility(View.GONE);
                    // Reset on success, error and failure alike so the next scroll can retry; an
                    // error leaves offset unchanged, so the retry asks for the same page.
                    isLoading = false;
                }

                @Override
                public void onFailure(Call<List<Track>> call, Throwable t) {
                    loading.setVisibility(View.GONE);
                    isLoading = false;
                    Helper.showMessage(SearchResultActivity.this, "Internet error");
                }
            });
        }
    }

    private void playAudio(int id) {
        // Saves the whole result list and the chosen id before prepareMedia, so the stored queue
        // and current track match the tapped row.
        storage.storeTracks(trackList);
        storage.storeAudioId(id);
        player.prepareMedia();
    }

    private SlidingUpPanelLayout.PanelSlideListener panelListener = new SlidingUpPanelLayout.PanelSlideListener() {

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            // At exactly 0.5, neither branch runs and the mini player keeps its current
            // visibility.
            if (slideOffset > 0.5) {
                miniPlayerContainer.setVisibility(View.GONE);
            }
            if (slideOffset < 0.5) {
                miniPlayerContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            // Only the EXPANDED and COLLAPSED states post events; other states post nothing.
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
        float scale = getResources().getDisplayMetrics().density;
        int dpAsPixels;

        // Padding keeps the last rows clear of the collapsed panel: 45 dp at density 2.0 gives
        // (int)(90 + 0.5) = 90 pixels. With no stored track there is no panel and no padding.
        if (storage.loadAudioId() == -1) {
            recyclerView.setPadding(0, 0, 0, 0);
        } else {
            dpAsPixels = (int) (45 * scale + 0.5f);
            recyclerView.setPadding(0, 0, 0, dpAsPixels);
        }
    }

    public void expandDragView() {
        if (storage.loadAudioId() != -1) {
            float scale = getResources().getDisplayMetrics().density;
            // Uses 55 dp instead of 45; at density 3.0 that is (int)(165 + 0.5) = 165 pixels.
            // Nothing changes when no track is stored.
            int dpAsPixels = (int) (55 * scale + 0.5f);
            recyclerView.setPadding(0, 0, 0, dpAsPixels);
            trackLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    @Override
    public void onPressPlayerControl(View playerControl) {
        // Controls do nothing until the player service is bound. STOP prepares the media anew,
        // PAUSED resumes, PLAYING pauses, and any other status is ignored.
        if (serviceBound) {
            if (player.playbackStatus == PlaybackStatus.STOP) {
                player.prepareMedia();
            } else {
                if (player.playbackStatus == PlaybackStatus.PAUSED) {
                    player.resumeMedia();
                }
                else if (player.playbackStatus == PlaybackStatus.PLAYING) {
                    player.pauseMedia();
                }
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The search item is hidden on this screen, and its listeners return false, leaving query
        // events to default handling.
        menu.findItem(R.id.menu_search).setVisible(false);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    @Override
    public void onPlaylistItemClick(View view, int position) {
        // The tapped position indexes trackList, the same list the adapter shows, so the track id
        // matches the row.
        playAudio(trackList.get(position).id);
        EventBus.getDefault().post(new OnNewTrack());
        expandDragView();
    }

    @Override
    public void removeTrackFromPlaylistLocal(int trackId, int playlistId) {

    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded or dragging panel; only otherwise does it leave the
        // activity.
        if (trackLayout.getPanelState() != SlidingUpPanelLayout.PanelState.DRAGGING
                && trackLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
            super.onBackPressed();
        } else {
            trackLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOnShowIntersAds(OnShowIntersAds onShowIntersAds) {
        InterstitialAd interstitialAd = AdManager.getInstance().getInterstitialAd();
        // An ad that has not finished loading is skipped silently, and the event's callback is
        // then not registered.
        if (interstitialAd.isLoaded()) {

            if (onShowIntersAds.callback != null) {
                // A null callback leaves whatever callable AdManager already holds.
                AdManager.getInstance().setCallable(onShowIntersAds.callback);
            }

            interstitialAd.show();
        }
    }
}
