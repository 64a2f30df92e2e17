/*
 * Each run starts from a launched MainActivity served by the stub server. The server's answer is
 * chosen through Instance.appId: 5 has no playlists, 99 fails, and 4 is set again after a failure.
 * Helpers scroll a track list to its end and check paging by ten on the twelve-track list, which
 * the best tab and search results both use. Other checks cover how featured and genre playlists
 * split, what the screen says when the server fails, player buttons with no track chosen or no
 * service bound, and the search item opening its results.
 */
package com.studio.popmusic;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.studio.popmusic.UI.MainActivity;
import com.studio.popmusic.UI.SearchResultActivity;
import com.studio.popmusic.service.MediaPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppHost {
    private MainActivity main;

    @Before
    public void launchMain() {
        // setup runs create, start and resume, so the tabs and the service binding begin here.
        main = launch(MainActivity.class, new Intent());
    }

    /**
     * Scrolls a list to its end, then waits for the page it may have asked for.
     */
    static void scrollToEnd(View screen, RecyclerView list) throws InterruptedException {
        // 100000 pixels is far more than the list's height, so this always reaches the last item.
        list.scrollBy(0, 100000);
        waitFor(() -> !isShown(screen, R.id.track_list_loading));
    }

    /**
     * The track list of twelve shows its first ten, then the other two once scrolled to its end.
     */
    static RecyclerView assertPagedByTen(View screen) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.track_list);
        waitFor(() -> !isShown(screen, R.id.track_list_loading));
        // The first page holds ten of the twelve tracks; scrolling to the end fetches the
        // remaining two.
        assertEquals(10, list.getAdapter().getItemCount());
        scrollToEnd(screen, list);
        assertEquals(12, list.getAdapter().getItemCount());
        return list;
    }

    @Test
    public void featuredAndGenresSplitThePlaylistsByIsFeatured() throws Exception {
        // texts collects only the shown, non-empty texts in view order, so each tab lists just its
        // playlist names.
        assertEquals(Arrays.asList("Top Hits", "Chill Out"), texts(tab(main, 0)));
        assertEquals(Arrays.asList("Rock", "Jazz"), texts(tab(main, 1)));
    }

    @Test
    public void appWithoutPlaylistsShowsNoPlaylist() throws Exception {
        // appId is read when the screen loads, so the old screen is finished and a new one is
        // launched after the change.
        main.finish();
        Instance.appId = 5;
        main = launch(MainActivity.class, new Intent());

        assertTrue(isShown(tab(main, 0), R.id.no_playlist_text));
    }

    @Test
    public void serverErrorIsSaidAndTabsLoadAgainWhenShownAgain() throws Exception {
        main.finish();
        Instance.appId = 99;
        main = launch(MainActivity.class, new Intent());
        tab(main, 0);
        assertEquals("Server error. Please comeback later", ShadowToast.getTextOfLatestToast());
        // Moving to another tab and waiting for every request lets the failed loads finish before
        // appId changes to 4.
        tab(main, 3);
        waitForRequests();
        Instance.appId = 4;

        // Showing a tab again loads it anew, this time with appId 4, so all three remote tabs now
        // fill.
        assertEquals(Arrays.asList("Top Hits", "Chill Out"), texts(tab(main, 0)));
        assertEquals(Arrays.asList("Rock", "Jazz"), texts(tab(main, 1)));
        assertEquals(10, ((RecyclerView) tab(main, 2).findViewById(R.id.track_list)).getAdapter().getItemCount());
    }

    @Test
    public void bestPagesByTenUntilAnEmptyPage() throws Exception {
        View best = tab(main, 2);
        RecyclerView list = assertPagedByTen(best);

        // This scroll fetches a page with no tracks, and the list stops asking for more after it.
        scrollToEnd(best, list);
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        // Scrolling up and back down shows no loading view, and the count stays at 12.
        assertFalse("no request after the empty page", isShown(best, R.id.track_list_loading));
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void playerButtonsDoNothingWithNoTrackChosenOrBeforeTheServiceBinds() throws Exception {
        // With no chosen track the play button starts nothing, even though the service is bound.
        main.findViewById(R.id.playBtn).performClick();
        assertFalse(service.mediaPlayer.isPlaying());

        main.finish();
        Application app = RuntimeEnvironment.getApplication();
        // After this, bindService cannot connect, so serviceBound stays false, the buttons do
        // nothing and getService stays null.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MediaPlayerService.class));
        main = launch(MainActivity.class, new Intent());
        for (int id : new int[]{R.id.playBtn, R.id.prevBtn, R.id.nextBtn}) {
            main.findViewById(id).performClick();
        }
        assertNull(main.getService());
    }

    @Test
    public void searchItemOpensTheResultsAndPagesThem() throws Exception {
        // A MenuBuilder lets onCreateOptionsMenu run directly; setQuery with true submits the
        // query.
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("love", true);

        // follow launches the activity that the submit started, with its intent.
        SearchResultActivity search = follow(main);
        assertEquals("Search for: love", search.getTitle());
        assertPagedByTen(search.getWindow().getDecorView());
    }
}
