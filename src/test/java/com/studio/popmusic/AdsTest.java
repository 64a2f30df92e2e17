/*
 * Drives the main and track screens against the stub server and records every OnShowIntersAds post
 * in the order it was posted. Ad settings are written into ServerConfig before the screen that
 * reads them is launched. AppHost resets the click counters, the EventBus and the AdManager after
 * each run, so the counts here start from zero. The checks cover when the banner appears, how
 * often playlist and track taps ask for an interstitial, what happens after the interstitial, and
 * the full player's switch between artwork and a banner.
 */
package com.studio.popmusic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.studio.popmusic.UI.MainActivity;
import com.studio.popmusic.UI.TrackActivity;
import com.studio.popmusic.adapter.PlaylistAdapter;
import com.studio.popmusic.constant.PlaybackStatus;
import com.studio.popmusic.constant.TrackListType;
import com.studio.popmusic.event.OnShowIntersAds;
import com.studio.popmusic.model.Track;
import com.studio.popmusic.util.AdManager;
import com.studio.popmusic.util.StorageUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppHost {
    private final List<OnShowIntersAds> adEvents = new ArrayList<>();

    @Before
    public void listenForAdEvents() {
        // Registered fresh in each run, because AppHost clears EventBus's default instance
        // afterwards.
        EventBus.getDefault().register(this);
    }

    /**
     * The default POSTING mode records the event at once, in the thread that posts it, so a count
     * can be checked right after a click.
     */
    @Subscribe
    public void onShowIntersAds(OnShowIntersAds event) {
        adEvents.add(event);
    }

    /**
     * Writes into the same ServerConfig store that the app reads on the application context.
     */
    private static void setConfig(String key, int value) {
        ServerConfig.putConfigInt(RuntimeEnvironment.getApplication(), key, value);
    }

    @Test
    public void bannerShowsOnlyWhenIsAdsIsOne() {
        // MainActivity reads IS_ADS in onCreate, so the value must be set before the launch.
        setConfig(ServerConfig.IS_ADS, 0);
        MainActivity main = launch(MainActivity.class, new Intent());
        assertFalse(isShown(main.getWindow().getDecorView(), R.id.av_banner));

        setConfig(ServerConfig.IS_ADS, 1);
        // Playlist 1 of the remote list opens the track screen, which reads IS_ADS anew now that
        // it is 1.
        Intent intent = new Intent().putExtra(PlaylistAdapter.PLAYLIST_ID, 1).putExtra(PlaylistAdapter.TRACK_LIST_TYPE, TrackListType.REMOTE);
        TrackActivity track = launch(TrackActivity.class, intent);
        TextView banner = track.findViewById(R.id.av_banner);
        assertTrue(banner.isShown());
        assertEquals("Ad", banner.getText().toString());
    }

    @Test
    public void theAdsRateThPlaylistTapOpensThePlaylistAfterTheInterstitial() throws Exception {
        // With a rate of 2, the first tap opens the playlist directly and the second tap asks for
        // an interstitial.
        setConfig(ServerConfig.ADS_RATE, 2);
        MainActivity main = launch(MainActivity.class, new Intent());
        RecyclerView grid = tab(main, 0).findViewById(R.id.playlist_grid);

        grid.getChildAt(0).performClick();
        assertEquals("Top Hits", shadowOf(main).getNextStartedActivity().getStringExtra(PlaylistAdapter.PLAYLIST_NAME));
        assertTrue(adEvents.isEmpty());

        // The second tap posts the event with a callback. The playlist it opens is expected only
        // after the interstitial has closed and run that callback.
        grid.getChildAt(1).performClick();
        assertEquals(1, adEvents.size());
        assertNotNull(adEvents.get(0).callback);
        assertEquals("Chill Out", shadowOf(main).getNextStartedActivity().getStringExtra(PlaylistAdapter.PLAYLIST_NAME));
        // AdManager loads a new interstitial when the previous one is closed.
        assertTrue("reloaded", AdManager.getInstance().getInterstitialAd().isLoaded());
        // Entry 0 is the log line of the first tap; entry 1 is that of the second.
        assertEquals("Choose playlist: id=2, name=Chill Out", ShadowLog.getLogsForTag("EventLog").get(1).msg);
    }

    @Test
    public void fullPlayerFlipsBetweenArtworkAndBanner() throws Exception {
        setConfig(ServerConfig.IS_ADS, 1);
        Track track = new Track();
        track.id = 1;
        track.title = "Love Song 1";
        // A stored track and chosen id make the panel start collapsed instead of hidden.
        new StorageUtil(RuntimeEnvironment.getApplication()).storeTracks(Collections.singletonList(track));
        new StorageUtil(RuntimeEnvironment.getApplication()).storeAudioId(1);
        MainActivity main = launch(MainActivity.class, new Intent());
        View screen = main.getWindow().getDecorView();
        assertTrue(isShown(screen, R.id.mediaPlayerImage));

        // Robolectric draws no frames: the host draws them, so that the panel's slide goes on.
        main.expandDragView();
        SlidingUpPanelLayout panel = main.findViewById(R.id.track_layout);
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Each pass draws a frame and runs the looper until the panel reports EXPANDED, giving up
        // after waitFor's ten seconds.
        waitFor(() -> {
            screen.draw(canvas);
            return panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
        });
        assertTrue(isShown(screen, R.id.av_banner_rect));
        assertFalse(isShown(screen, R.id.mediaPlayerImage));
        assertEquals("Ad", ((TextView) screen.findViewById(R.id.av_banner_rect)).getText().toString());

        // Twenty seconds of main looper time are enough for the rectangle banner to give way to
        // the artwork again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(isShown(screen, R.id.mediaPlayerImage));
        assertFalse(isShown(screen, R.id.av_banner_rect));
    }

    @Test
    public void clickCountersPostTheAdEventAtTheirRates() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent());
        RecyclerView grid = tab(main, 0).findViewById(R.id.playlist_grid);
        grid.getChildAt(0).performClick();
        // With ADS_RATE unset, the first playlist tap already posts the event.
        assertEquals("unset ADS_RATE: every playlist tap", 1, adEvents.size());

        setConfig(ServerConfig.ADS_RATE, 0);
        RecyclerView tracks = tab(main, 2).findViewById(R.id.track_list);
        tracks.getChildAt(0).performClick();
        tracks.getChildAt(1).performClick();
        // The two track taps bring the total from 1 to 3; track taps carry no callback.
        assertEquals("ADS_RATE 0: every track tap", 3, adEvents.size());
        assertNull(adEvents.get(2).callback);

        // The track tap starts playback, and the next button is pressed only after that.
        waitFor(() -> service.playbackStatus == PlaybackStatus.PLAYING);
        main.findViewById(R.id.btn_next).performClick();
        // The first next press adds nothing and the second adds one, so at rate 0 the button posts
        // on every second press.
        assertEquals("the mini player at ADS_RATE + 2", 3, adEvents.size());
        main.findViewById(R.id.btn_next).performClick();
        assertEquals(4, adEvents.size());
    }
}
