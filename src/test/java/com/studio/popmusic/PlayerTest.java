/*
 * Robolectric tests for playback through MediaPlayerService, reached through the inherited service
 * field. Setup stores access token "token-4", taps row 1 of the remote track tab (id 2, "Love Song
 * 2") and waits for PLAYING. The tests then check what the screen, the notification and storage
 * show, the two sets of controls with wrap-around, seeking, lock release when the service is
 * unbound, completion under repeat and shuffle, audio focus, sharing, and the fallback when the
 * stored id is missing. StorageUtil's loadAudioId serves as the record of which track is current.
 */
package com.studio.popmusic;

import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.studio.popmusic.UI.MainActivity;
import com.studio.popmusic.constant.PlaybackStatus;
import com.studio.popmusic.event.OnNewTrack;
import com.studio.popmusic.fragment.MediaPlayerFragment;
import com.studio.popmusic.service.MediaPlayerService;
import com.studio.popmusic.util.StorageUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppHost {
    /**
     * Kept so a test can pause, stop and destroy the activity itself.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RecyclerView list;
    private View screen;
    private StorageUtil storage;

    @Before
    public void tapTheSecondBestTrack() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main = controller.get();
        // Stored before the tap, so the stream URL carries client_id=token-4.
        ServerConfig.putConfigString(main, ServerConfig.ACCESS_TOKEN, "token-4");
        screen = main.getWindow().getDecorView();
        storage = new StorageUtil(main);
        list = tab(main, 2).findViewById(R.id.track_list);
        list.getChildAt(1).performClick();
        waitForPlaying();
    }

    private void waitForPlaying() throws InterruptedException {
        // Shared by setup and the completion test: each new track has to reach PLAYING before it
        // is checked.
        waitFor(() -> service.playbackStatus == PlaybackStatus.PLAYING);
    }

    private void press(int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        // A skip prepares a new stream, so the helper returns only once the status has left
        // PREPARING. A pause or resume returns at once.
        waitFor(() -> service.playbackStatus != PlaybackStatus.PREPARING);
    }

    /**
     * Whether the service holds its wake lock and its wifi lock.
     */
    private List<Boolean> locksHeld() throws Exception {
        // Reads private fields by reflection. The names must match the fields in
        // MediaPlayerService, and the result is ordered [wake lock, wifi lock].
        Field wake = MediaPlayerService.class.getDeclaredField("wakeLock");
        Field wifi = MediaPlayerService.class.getDeclaredField("wifiLock");
        wake.setAccessible(true);
        wifi.setAccessible(true);
        return Arrays.asList(((PowerManager.WakeLock) wake.get(service)).isHeld(), ((WifiManager.WifiLock) wifi.get(service)).isHeld());
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void trackTapPlaysItAndThePlayersShowIt() throws Exception {
        assertEquals(2, storage.loadAudioId());
        // The tap stores the whole ten-track list as well as the chosen id.
        assertEquals(10, storage.loadAudio().size());
        // The stream URL is built from the track id and the stored token.
        assertEquals(DataSource.toDataSource("http://127.0.0.1/stream/2?client_id=token-4"), shadowOf(service.mediaPlayer).getDataSource());
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals("Love Song 2", text(R.id.selected_track_title));
        assertEquals("Love Song 2", text(R.id.mediaPlayerTitle));
        // Play and favourite counts are shown formatted, for example "2.5K".
        assertEquals("2.5K", text(R.id.no_play));
        assertEquals("20", text(R.id.no_favourite));
        waitFor(() -> list.getChildAt(1).findViewById(R.id.ic_playing).getVisibility() == View.VISIBLE);
        // Only the playing row shows the icon. The first row keeps it INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.ic_playing).getVisibility());
        assertEquals("Love Song 2", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
        // The track choice is the first EventLog entry.
        assertEquals("Choose track: id=2, name=Love Song 2", ShadowLog.getLogsForTag("EventLog").get(0).msg);
    }

    @Test
    public void controlsPauseResumeSkipAndSeek() throws Exception {
        // btn_play and playBtn each toggle play and pause. One pauses here and the other resumes.
        press(R.id.btn_play);
        assertEquals(PlaybackStatus.PAUSED, service.playbackStatus);
        assertFalse(service.mediaPlayer.isPlaying());
        press(R.id.playBtn);
        assertEquals(PlaybackStatus.PLAYING, service.playbackStatus);

        // Trace from id 2: next gives 3, prevBtn twice gives 2 then 1, btn_previous at 1 wraps to
        // 10, and nextBtn at 10 wraps to 1.
        press(R.id.btn_next);
        assertEquals(3, storage.loadAudioId());
        assertEquals("Love Song 3", text(R.id.mediaPlayerTitle));
        press(R.id.prevBtn);
        press(R.id.prevBtn);
        press(R.id.btn_previous);
        assertEquals("previous wraps to the last", 10, storage.loadAudioId());
        press(R.id.nextBtn);
        assertEquals("next wraps to the first", 1, storage.loadAudioId());
        assertEquals("Love Song 1", text(R.id.selected_track_title));

        SeekBar seekBar = screen.findViewById(R.id.seekbar);
        seekBar.setProgress(5000);
        ((MediaPlayerFragment) main.getFragmentManager().findFragmentById(R.id.media_player_container)).onStopTrackingTouch(seekBar);
        // The drag ends without a real touch: onStopTrackingTouch is called directly, then the
        // main looper is idled so the seek runs. The position is accepted within 100 ms of 5000.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, service.getCurrentPosition(), 100);
    }

    @Test
    public void playsAgainAfterLeavingWithBackAndComingBack() throws Exception {
        main.finish();
        controller.pause().stop().destroy();
        // With the activity destroyed, the service still holds both locks while playing.
        assertEquals(Arrays.asList(true, true), locksHeld());
        // Unbinding releases both locks. onStartCommand then starts the service again with a plain
        // intent (flags 0, startId 2).
        service.onUnbind(null);
        assertEquals("the locks go with the player", Arrays.asList(false, false), locksHeld());
        service.onStartCommand(new Intent(), 0, 2);

        main = launch(MainActivity.class, new Intent());
        list = tab(main, 2).findViewById(R.id.track_list);
        list.getChildAt(0).performClick();
        // mediaPlayer is checked for null because the wait can begin before a new track has been
        // prepared.
        waitFor(() -> service.mediaPlayer != null && service.mediaPlayer.isPlaying());
        assertEquals(1, storage.loadAudioId());
    }

    @Test
    public void completionPlaysTheNextTheSameOrARandomTrack() throws Exception {
        // Completion with no mode set moves from id 2 to 3.
        service.onCompletion(service.mediaPlayer);
        waitForPlaying();
        assertEquals(3, storage.loadAudioId());

        // Repeat on: completion replays id 3.
        screen.findViewById(R.id.repeatBtn).performClick();
        service.onCompletion(service.mediaPlayer);
        waitForPlaying();
        assertEquals("repeat keeps the track", 3, storage.loadAudioId());

        screen.findViewById(R.id.repeatBtn).performClick();
        // Repeat is toggled off first, so only shuffle applies. The next id can be any of the 10.
        screen.findViewById(R.id.shuffleBtn).performClick();
        assertTrue(service.isShuffle);
        service.onCompletion(service.mediaPlayer);
        waitForPlaying();
        assertTrue(storage.loadAudioId() >= 1 && storage.loadAudioId() <= 10);
    }

    @Test
    public void audioFocusLossPausesAndGainResumes() throws Exception {
        // A transient loss pauses, and the next gain resumes.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(PlaybackStatus.PAUSED, service.playbackStatus);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlaybackStatus.PLAYING, service.playbackStatus);
        assertTrue(service.mediaPlayer.isPlaying());

        // A permanent loss also pauses, but the following gain does not restart playback.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(PlaybackStatus.PAUSED, service.playbackStatus);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse("no resume after losing focus for good", service.mediaPlayer.isPlaying());
    }

    @Test
    public void shareSendsTheTrackTitle() {
        ((MediaPlayerFragment) main.getFragmentManager().findFragmentById(R.id.media_player_container)).onMenuItemClick(new RoboMenuItem(R.id.share));

        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Love Song 2"));
        // Index 1, because index 0 holds the track choice logged during setup.
        assertEquals("Share track: id=2, name=Love Song 2", ShadowLog.getLogsForTag("EventLog").get(1).msg);
    }

    @Test
    public void storedIdMissingFromTheListShowsTheFirstTrack() throws Exception {
        storage.storeAudioId(999);
        // Id 999 is not in the stored list, so the refresh triggered by OnNewTrack shows the first
        // track in both views.
        EventBus.getDefault().post(new OnNewTrack());

        assertEquals("Love Song 1", text(R.id.selected_track_title));
        assertEquals("Love Song 1", text(R.id.mediaPlayerTitle));
    }
}
