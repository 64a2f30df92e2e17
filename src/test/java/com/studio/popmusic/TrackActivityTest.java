/*
 * Checks that tapping the first remote playlist on tab 0 opens TrackActivity titled "Top Hits".
 * The paging check is delegated to MainActivityTest.assertPagedByTen.
 */
package com.studio.popmusic;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.studio.popmusic.UI.MainActivity;
import com.studio.popmusic.UI.TrackActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TrackActivityTest extends AppHost {

    @Test
    public void playlistTapOpensTheRemotePlaylistAndPagesItsTracks() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent());
        RecyclerView grid = tab(main, 0).findViewById(R.id.playlist_grid);
        // The tap queues the TrackActivity intent that follow(main) then opens.
        grid.getChildAt(0).performClick();

        TrackActivity track = follow(main);
        assertEquals("Top Hits", track.getTitle());
        MainActivityTest.assertPagedByTen(track.getWindow().getDecorView());
    }
}
