/*
 * Lays out the tabs, the optional banner and the sliding player panel, and then places the player
 * fragments through BaseActivity. The panel is hidden until storage holds a chosen track id; after
 * that it starts collapsed and can be expanded. While the panel slides, the mini player hides once
 * the panel is more than half open. The panel posts OnPanelExpanded and OnPanelCollapsed on those
 * states, for whatever is subscribed. Back first collapses an open or dragging panel and only then
 * leaves the screen. Submitting a search opens SearchResultActivity with the query.
 */
package com.studio.popmusic.UI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.studio.popmusic.R;
import com.studio.popmusic.ServerConfig;
import com.studio.popmusic.event.OnPanelCollapsed;
import com.studio.popmusic.event.OnPanelExpanded;
import com.studio.popmusic.fragment.BestFragment;
import com.studio.popmusic.fragment.FavoriteFragment;
import com.studio.popmusic.fragment.FeaturedFragment;
import com.studio.popmusic.fragment.GenresFragment;
import com.studio.popmusic.util.AdManager;
import com.studio.popmusic.util.StorageUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * The main screen: tabs of featured playlists, genres, best tracks and the user's own playlists,
 * the search item, and the player in a sliding panel below.
 */
public class MainActivity extends BaseActivity {
    /**
     * The order of these titles must match the positions in TabAdapter.getItem; its length, four,
     * is the page count.
     */
    private static final int[] TABS = {R.string.featured, R.string.genres, R.string.best, R.string.favorite};
    private SlidingUpPanelLayout trackLayout;
    private LinearLayout miniPlayerContainer;
    private AdView avBanner;
    /**
     * Building this at field time is possible because preferences are only read when a load or
     * store is called.
     */
    private StorageUtil storage = new StorageUtil(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must come first: the findViewById calls, addFragments and the panel
        // state all need its views.
        setContentView(R.layout.activity_main);

        trackLayout = findViewById(R.id.track_layout);
        miniPlayerContainer = findViewById(R.id.mini_player_container);
        avBanner = findViewById(R.id.av_banner);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        trackLayout.addPanelSlideListener(panelListener);

        // Only the value 1 shows and loads the banner; any other value keeps the layout's
        // visibility and makes no ad request.
        if (ServerConfig.getConfigInt(this, ServerConfig.IS_ADS) == 1) {
            avBanner.setVisibility(View.VISIBLE);
            AdManager.getInstance().loadBanner(avBanner);
        }

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_background));
        addFragments();
        // Runs after addFragments, so the panel starts hidden or collapsed depending on whether a
        // track was chosen before.
        setVisibleDragView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner and removes the slide listener, so the listener no longer touches
        // miniPlayerContainer after the screen is gone.
        avBanner.destroy();
        trackLayout.removePanelSlideListener(panelListener);
    }

    public void setVisibleDragView() {
        // With no track chosen there is nothing to play, so the panel is hidden entirely rather
        // than collapsed.
        if (storage.loadAudioId() == -1) {
            trackLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        } else {
            trackLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    public void expandDragView() {
        // Does nothing when no track is chosen, so a hidden panel stays hidden.
        if (storage.loadAudioId() != -1) {
            trackLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Returning true on submit marks the query as handled; text changes return false and do
        // nothing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(MainActivity.this, SearchResultActivity.class);
                // The query travels under the key "QUERY_STRING".
                intent.putExtra("QUERY_STRING", query);
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    @Override
    public void onPressMiniPlayerFragment() {
        trackLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Override
    public void onMediaPlayerBackPressed() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Only DRAGGING and EXPANDED collapse the panel; COLLAPSED, HIDDEN and other states fall
        // through to the normal back action.
        if (trackLayout.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING || trackLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            trackLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    private SlidingUpPanelLayout.PanelSlideListener panelListener = new SlidingUpPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            // The cut-off is half way: an offset of 0.6 hides the mini player, and 0.5 still shows
            // it.
            miniPlayerContainer.setVisibility(slideOffset > 0.5 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            // Other states, such as DRAGGING or HIDDEN, post nothing.
            if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                EventBus.getDefault().post(new OnPanelExpanded());
            }
            if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                EventBus.getDefault().post(new OnPanelCollapsed());
            }
        }
    };

    private class TabAdapter extends FragmentPagerAdapter {
        TabAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 2 match TABS; position 3, and any other, gives the favorite tab.
            switch (position) {
                case 0:
                    return new FeaturedFragment();
                case 1:
                    return new GenresFragment();
                case 2:
                    return new BestFragment();
                default:
                    return new FavoriteFragment();
            }
        }

        @Override
        public int getCount() {
            return TABS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TABS[position]);
        }
    }
}
