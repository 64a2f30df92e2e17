/*
 * Robolectric tests for playlists the user builds on the device: adding a track from the remote
 * track list, from the track screen after it comes back, and from the player's menu, then listing,
 * opening, renaming and removing playlists on the favourite tab (tab 3). Each test starts from a
 * freshly launched MainActivity. Some tests seed playlists straight into DatabaseManager through
 * addPlaylist and read tracks back with titles, so their assertions check stored rows as well as
 * the screen. The remaining helpers drive the UI: choose fires the newest popup menu, rows waits
 * for a list to reach a row count, and createAndChoose runs the add-playlist dialog.
 */
package com.studio.popmusic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.studio.popmusic.UI.MainActivity;
import com.studio.popmusic.UI.TrackActivity;
import com.studio.popmusic.database.DatabaseManager;
import com.studio.popmusic.fragment.MediaPlayerFragment;
import com.studio.popmusic.model.Playlist;
import com.studio.popmusic.model.Track;
import com.studio.popmusic.util.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyPlaylistTest extends AppHost {
    /**
     * Reassigned when a test relaunches the main screen to make it reload seeded rows.
     */
    private MainActivity main;

    @Before
    public void launchMain() {
        // Runs before each test, so every test starts on an already launched main screen.
        main = launch(MainActivity.class, new Intent());
    }

    /**
     * Inserts one playlist, then one Track row per title, each linked by the id addPlaylist
     * returns (narrowed to int). For example, addPlaylist("Mine", "A", "B") stores one playlist
     * and two tracks that carry its id.
     */
    private static int addPlaylist(String name, String... trackTitles) {
        Playlist playlist = new Playlist();
        playlist.name = name;
        int id = (int) DatabaseManager.INSTANCE.addPlaylist(playlist);
        for (String title : trackTitles) {
            Track track = new Track();
            track.playlistId = id;
            track.title = title;
            DatabaseManager.INSTANCE.addTrack(track);
        }
        return id;
    }

    private static List<String> titles(int playlistId) {
        List<String> titles = new ArrayList<>();
        // getTracks takes the playlist id as a String. The titles come back in the order getTracks
        // returns them.
        for (Track track : DatabaseManager.INSTANCE.getTracks(String.valueOf(playlistId))) titles.add(track.title);
        return titles;
    }

    private static void choose(int itemId) {
        // Skips the rendered menu and calls the click listener of the most recently shown
        // PopupMenu with the item found by id. It must therefore run right after the click that
        // opened the popup.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    private static RecyclerView rows(View parent, int id, int count) throws InterruptedException {
        RecyclerView list = parent.findViewById(id);
        // The list is returned only after it has exactly count laid-out children, so callers can
        // index rows straight away.
        waitFor(() -> list.getChildCount() == count);
        return list;
    }

    /**
     * Depth-first search that returns the first EditText under view, or null if there is none. The
     * rename dialog's input is reached this way, not by an id.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Creates a playlist in the open AddPlaylistDialog, then taps its first row.
     */
    private static void createAndChoose(Dialog dialog, String name) throws InterruptedException {
        View root = dialog.getWindow().getDecorView();
        root.findViewById(R.id.add_playlist_text).performClick();
        ((EditText) root.findViewById(R.id.add_playlist_input)).setText(name);
        root.findViewById(R.id.save_playlist_input).performClick();
        // Waits until the dialog's list has one row per stored playlist, so the row just saved is
        // laid out before row 0 is tapped. Row 0 is the new playlist because lists show newest
        // first.
        rows(root, R.id.my_playlist_list, DatabaseManager.INSTANCE.getPlaylists().size()).getChildAt(0).performClick();
        // The dialog closing marks the end of the add, so the toast is in place for the caller's
        // assertions.
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void remoteTrackMenuAddsTheTrackToANewPlaylist() throws Exception {
        // The remote track tab (tab 2) lays out 5 rows. The first row's option button opens the
        // popup that choose acts on.
        rows(tab(main, 2), R.id.track_list, 5).getChildAt(0).findViewById(R.id.track_option).performClick();
        choose(R.id.add_playlist_option);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // Saving through add_playlist_button with nothing typed still stores a playlist, whose
        // name is the empty string.
        root.findViewById(R.id.add_playlist_button).performClick();
        root.findViewById(R.id.save_playlist_input).performClick();
        assertEquals("an empty name still creates", 1, DatabaseManager.INSTANCE.getPlaylists().size());

        // The dialog's list now holds 2 rows. "Road trip" is saved second, so it sits at row 0 and
        // receives the track.
        createAndChoose(dialog, "Road trip");

        assertEquals("Added to playlist", ShadowToast.getTextOfLatestToast());
        List<Playlist> playlists = DatabaseManager.INSTANCE.getPlaylists();
        // Newest first: "Road trip" comes before the earlier unnamed playlist.
        assertEquals(Arrays.asList("Road trip", ""), Arrays.asList(playlists.get(0).name, playlists.get(1).name));
        // The first remote row is "Love Song 1", and it lands only in the chosen playlist.
        assertEquals(Collections.singletonList("Love Song 1"), titles(playlists.get(0).id));
    }

    @Test
    public void trackScreenMenuStillAddsAfterTheScreenComesBack() throws Exception {
        ((RecyclerView) tab(main, 0).findViewById(R.id.playlist_grid)).getChildAt(0).performClick();
        // The grid tap queued a TrackActivity intent. The test builds that activity under its own
        // controller so it can cycle the lifecycle before using the menu.
        ActivityController<TrackActivity> controller = Robolectric.buildActivity(TrackActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        controller.pause().stop().restart().resume();

        View screen = controller.get().getWindow().getDecorView();
        // The first row is reached only once the loading view is hidden, that is, once the tracks
        // have arrived after the restart.
        waitFor(() -> !isShown(screen, R.id.track_list_loading));
        ((RecyclerView) screen.findViewById(R.id.track_list)).getChildAt(0).findViewById(R.id.track_option).performClick();
        choose(R.id.add_playlist_option);
        createAndChoose(ShadowDialog.getLatestDialog(), "Later");

        assertEquals("Added to playlist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerMenuAddsThePlayingTrack() throws Exception {
        Track playing = new Track();
        playing.id = 7;
        playing.title = "Playing now";
        new StorageUtil(main).storeTracks(Collections.singletonList(playing));
        // Stores a one-track list and makes id 7 current, so the player fragment has a track to
        // add. add_favorite is then delivered straight to onMenuItemClick.
        new StorageUtil(main).storeAudioId(7);
        ((MediaPlayerFragment) main.getFragmentManager().findFragmentById(R.id.media_player_container)).onMenuItemClick(new RoboMenuItem(R.id.add_favorite));

        createAndChoose(ShadowDialog.getLatestDialog(), "Mine");

        assertEquals("Added to playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Playing now"), titles(DatabaseManager.INSTANCE.getPlaylists().get(0).id));
        // The add is logged as the first EventLog entry, in the "id=…, name=…" format.
        assertEquals("Favorite track: id=7, name=Playing now", ShadowLog.getLogsForTag("EventLog").get(0).msg);
    }

    @Test
    public void favoriteTabSaysWhenEmptyAndListsNewestFirst() throws Exception {
        // With no stored playlists, the tab shows its empty-state text.
        assertTrue(isShown(tab(main, 3), R.id.no_my_playlist_text));

        addPlaylist("Old");
        addPlaylist("New");
        // Relaunched so the favourite tab loads the two playlists seeded after the first launch.
        main = launch(MainActivity.class, new Intent());
        View favorite = tab(main, 3);
        rows(favorite, R.id.my_playlist_list, 2);
        assertFalse(isShown(favorite, R.id.no_my_playlist_text));
        assertEquals(Arrays.asList("New", "Old"), texts(favorite));
    }

    @Test
    public void openAPlaylistAndRemoveATrackFromIt() throws Exception {
        addPlaylist("Empty");
        // "Mine" is added last, so it is row 0 both on the tab and in getPlaylists().
        addPlaylist("Mine", "A", "B");
        rows(tab(main, 3), R.id.my_playlist_list, 2).getChildAt(0).performClick();

        TrackActivity track = follow(main);
        assertEquals("Mine", track.getTitle());
        rows(track.getWindow().getDecorView(), R.id.track_list, 2).getChildAt(0).findViewById(R.id.track_option).performClick();
        choose(R.id.remove_playlist_option);
        assertEquals("Removed successfully", ShadowToast.getTextOfLatestToast());
        // Removing row 0 leaves only "A", so the track screen had listed "B" first.
        rows(track.getWindow().getDecorView(), R.id.track_list, 1);
        assertEquals(Collections.singletonList("A"), titles(DatabaseManager.INSTANCE.getPlaylists().get(0).id));

        ((RecyclerView) tab(main, 3).findViewById(R.id.my_playlist_list)).getChildAt(1).performClick();
        // Row 1 of the favourite tab is "Empty", the playlist created first.
        TrackActivity empty = follow(main);
        assertEquals("Empty", empty.getTitle());
        assertTrue(isShown(empty.getWindow().getDecorView(), R.id.no_track_text));
    }

    @Test
    public void renameAPlaylist() throws Exception {
        addPlaylist("Mine");
        View favorite = tab(main, 3);
        // The row's playlist_option button opens the popup holding rename_playlist and
        // remove_playlist.
        rows(favorite, R.id.my_playlist_list, 1).getChildAt(0).findViewById(R.id.playlist_option).performClick();
        choose(R.id.rename_playlist);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText("Renamed");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The tab refreshes after the rename, so the test waits until its texts are exactly
        // ["Renamed"] before checking the stored name.
        waitFor(() -> texts(favorite).equals(Collections.singletonList("Renamed")));
        assertEquals("Renamed", DatabaseManager.INSTANCE.getPlaylists().get(0).name);
    }

    @Test
    public void removeAPlaylistAfterConfirmingRemovesOnlyItsTracks() throws Exception {
        int kept = addPlaylist("Kept", "K");
        // "Removed" is added second, so it is row 0, the one whose menu is opened.
        int removed = addPlaylist("Removed", "R");
        View favorite = tab(main, 3);
        rows(favorite, R.id.my_playlist_list, 2).getChildAt(0).findViewById(R.id.playlist_option).performClick();
        choose(R.id.remove_playlist);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm dialog alone deletes nothing: both playlists remain until the positive
        // button is pressed.
        assertEquals(2, DatabaseManager.INSTANCE.getPlaylists().size());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> "Remove playlist successfully".equals(ShadowToast.getTextOfLatestToast()));
        rows(favorite, R.id.my_playlist_list, 1);
        assertEquals(Collections.singletonList("Kept"), texts(favorite));
        // Only the removed playlist's tracks go. "K" stays under the kept id, while the removed id
        // has no tracks left.
        assertEquals(Collections.singletonList("K"), titles(kept));
        assertTrue(titles(removed).isEmpty());
    }
}
