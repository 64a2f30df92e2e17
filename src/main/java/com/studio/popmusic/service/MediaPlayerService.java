/*
 * Streams the stored playlist through one MediaPlayer in a bound service that is in the foreground
 * while a track is prepared and played. prepareMedia posts PREPARING, prepareToPlay reads the
 * track list and selected id from StorageUtil and starts an asynchronous prepare, and onPrepared
 * hands off to playMedia. The stored audio id is the shared record of the current track:
 * onCompletion and the skip methods rewrite it and post OnNewTrack. Status changes other than
 * PREPARED are posted as OnPlaybackStatus, and initMediaPlayer must run before any prepare, pause
 * or skip, which use mediaPlayer without a null check.
 */
package com.studio.popmusic.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.studio.popmusic.R;
import com.studio.popmusic.ServerConfig;
import com.studio.popmusic.UI.MainActivity;
import com.studio.popmusic.constant.PlaybackStatus;
import com.studio.popmusic.event.OnNewTrack;
import com.studio.popmusic.event.OnPlaybackStatus;
import com.studio.popmusic.model.Track;
import com.studio.popmusic.util.StorageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * Service sẽ dùng để bind với Main
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * Null until initMediaPlayer runs and again after releaseMedia; getCurrentPosition and
     * getDuration report 0 while it is null.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Millisecond position saved by pauseMedia and sought back to by resumeMedia, so a paused
     * track restarts where it stopped.
     */
    private int resumePosition;
    /**
     * Read directly by bound clients such as the mini player to choose the play button icon;
     * starts as STOP before any track is prepared.
     */
    public PlaybackStatus playbackStatus = PlaybackStatus.STOP;
    /**
     * Both locks are created once in onCreate, and every acquire and release checks isHeld first,
     * so each lock is held at most once.
     */
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private static final int NOTIFICATION_ID = 101;
    private Track activeAudio; //an object on the currently playing audio
    /**
     * Reloaded from StorageUtil in onStartCommand and prepareToPlay; the skip methods walk it by
     * audioIndex.
     */
    private ArrayList<Track> audioList;
    /**
     * Position of activeAudio in audioList, -1 until a stored id is matched; a failed match leaves
     * the previous value in place.
     */
    private int audioIndex = -1;
    /**
     * isRepeat and isShuffle only affect which track onCompletion picks next; the skip methods
     * ignore them.
     */
    public boolean isRepeat = false;
    public boolean isShuffle = false;
    /**
     * Set only when a transient focus loss paused playback, so a later focus gain resumes just
     * that case; pauseMedia clears it, which is why it is set after the pause call.
     */
    private boolean isResumeAfterLossFocus = false;


    public int getAudioIndex() {
        return this.audioIndex;
    }

    public void setAudioIndex(int index) {
        this.audioIndex = index;
    }

    private final IBinder iBinder = new LocalBinder();


    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    /**
     * Hands in-process clients the service instance itself, so they call its methods and read its
     * public fields directly.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The locks are only created here; they are acquired later, in prepareToPlay, playMedia
        // and resumeMedia.
        this.wifiLock = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "myWifiLock");
        this.wakeLock = ((PowerManager) getApplicationContext().getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MusicService");
    }

    /**
     * Resolves the stored track id to an index in the stored list, requests audio focus and
     * creates the player, but starts no playback; that waits for a prepareMedia call.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.e("My error","on start command");
        try {
            StorageUtil storage = new StorageUtil(getApplicationContext());
            //Lấy audioList và id của track đã lưu
            audioList = storage.loadAudio();
            int audId = storage.loadAudioId();
            // Linear search for the stored id, e.g. with ids [7, 9, 4] and stored id 9 the index
            // becomes 1.
            for(Track trk : audioList){
                if(trk.id == audId){
                    audioIndex = audioList.indexOf(trk);
                    break;
                }
            }


            //Xác thực số index lấy được nếu không ngằm nó sẽ gây crash và kể cả là ngằm thì cũng phải stop self để tránh máy tốn pin
            if (audioIndex != -1 && audioIndex < audioList.size()) {
                activeAudio = audioList.get(audioIndex);
            } else {
                Log.e("ERROR","Stop self");
                //Invalid data, nothing we can do
                stopSelf();
            }
        } catch (NullPointerException e) {
            // A NullPointerException while loading the list is treated like an unmatched id and
            // stops the service.
            Log.e("ERROR","Stop self");
            stopSelf();
        }

        //Request audio focus
        if (!requestAudioFocus()) {
            Log.e("Error","cannot request focus");
            //Could not gain focus
            Log.e("ERROR","Stop self");
            stopSelf();
        }


        //Tạo media player
        initMediaPlayer();

        // START_STICKY asks the system to recreate the service after it is killed, running this
        // method again, which reloads the list and id from storage.
        return START_STICKY;
    }

    /**
     * Builds an ongoing notification titled with the app name and the active track's title and
     * promotes the service to the foreground; activeAudio must already be set.
     */
    private void buildNotification(){
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Tapping the notification opens MainActivity in a new task.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);

        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(activeAudio.title)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
        // The fixed NOTIFICATION_ID makes each call replace the same notification rather than add
        // another.
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Asks for long-term focus on the music stream with this service as the listener for later
     * changes; only a granted result returns true.
     */
    private boolean requestAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            //Focus gained
            return true;
        } else {
            //Could not gain focus
            return false;
        }
    }


    /**
     * Runs when the last client unbinds: stops and releases the player and leaves the foreground,
     * removing the notification.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("My error","on unbind");
        if (mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.stop();
            }
            catch (Exception e){
                // A failure to stop is only logged, so releaseMedia still runs.
                Log.e("My error",e.getMessage());
            }
        }
        releaseMedia();

        stopForeground(true);
        // Returning false means onRebind is not called when a client binds again.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releaseMedia does nothing when the player is already null, so a destroy after unbind has
        // no extra effect.
        releaseMedia();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

    }

    /**
     * Chooses the next track when one ends and starts preparing it; the current position comes
     * from the stored id, not audioIndex, and updateIndex stays 0 if the id is not found.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        StorageUtil storage = new StorageUtil(this);
        List<Track> audioList;
        audioList = storage.loadAudio();
        int audioId = storage.loadAudioId();
        int updateIndex = 0;
        for (Track track : audioList) {
            if (track.id == audioId) {
                updateIndex = audioList.indexOf(track);
                break;
            }
        }

        // Neither mode: step forward and wrap, e.g. index 4 of 5 tracks goes to 0. Shuffle without
        // repeat: any index in [0, size), possibly the same track. With repeat on, the stored id
        // is left as is, so the same track plays again.
        if (!isShuffle && !isRepeat) {
            if (updateIndex == this.audioList.size() - 1) {
                updateIndex = 0;
            } else {
                ++updateIndex;
            }
            storage.storeAudioId(audioList.get(updateIndex).id);
        } else if (!isRepeat && isShuffle) {
            Random rand = new Random();
            updateIndex = rand.nextInt(audioList.size());
            storage.storeAudioId(audioList.get(updateIndex).id);
        }

        // reset returns the finished player to idle so prepareToPlay can give it a new data
        // source.
        mediaPlayer.reset();
        EventBus.getDefault().post(new OnPlaybackStatus(PlaybackStatus.COMPLETE));
        // Posted before the prepare starts so listeners reload the title from the newly stored id.
        EventBus.getDefault().post(new OnNewTrack());
        prepareMedia();
    }

    /**
     * Logs the error kind, sets STOP and drops the locks; returning true marks the error handled,
     * so MediaPlayer does not also call onCompletion and no next track is chosen.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Log.d("MediaPlayer Error", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.d("MediaPlayer Error", "MEDIA ERROR SERVER DIED " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.d("MediaPlayer Error", "MEDIA ERROR UNKNOWN " + extra);
                break;
        }
        // Playback stops; play prepares the track again.
        playbackStatus = PlaybackStatus.STOP;
        EventBus.getDefault().post(new OnPlaybackStatus(PlaybackStatus.STOP));
        releaseLocks();
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false leaves every info event unhandled.
        return false;
    }

    /**
     * Called once prepareAsync finishes; status is set to PREPARED, which is not posted, and
     * playMedia then posts PLAYING and starts the player.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.e("ERROR","prepared");
        playbackStatus = PlaybackStatus.PREPARED;
        playMedia();
    }

    @Override
    public void onAudioFocusChange(int focusState) {
        //Invoked when the audio focus of the system is updated.
        Log.e("ERROR",Integer.toString(focusState));
        switch (focusState) {
            // A missing player is recreated; otherwise playback resumes only if a transient loss
            // paused it. Full volume is set in both cases, undoing the 0.2 ducking.
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mediaPlayer == null) initMediaPlayer();
                else if (!mediaPlayer.isPlaying() && isResumeAfterLossFocus) resumeMedia();
                mediaPlayer.setVolume(1.0f, 1.0f);
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for good: pause without resuming on a later gain.
                if (mediaPlayer.isPlaying()) pauseMedia();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                if (mediaPlayer.isPlaying()) {
                    pauseMedia();
                    // Set after pauseMedia because pauseMedia clears this flag.
                    isResumeAfterLossFocus = true;
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level

                if (mediaPlayer.isPlaying()) mediaPlayer.setVolume(0.2f, 0.2f);
                break;
        }
    }

    /**
     * Reuses an existing player and attaches this service as its listener for completion, errors,
     * prepare, buffering and info; no seek-complete listener is attached here.
     */
    public void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();//new MediaPlayer instance
        }

        //Set up MediaPlayer event listeners
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnInfoListener(this);


    }

    /**
     * Position is in milliseconds, passed through from the caller's seek bar value.
     */
    public void seekTo(int seekBarCurrent) {
        mediaPlayer.seekTo(seekBarCurrent);
    }

    public int getCurrentPosition(){
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration(){
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Resolves the stored track, resets the player, sets its stream URL, takes the wifi lock,
     * shows the foreground notification and starts a prepare that ends in onPrepared. Failing to
     * find the track or set the source stops the service and returns before prepareAsync.
     */
    public void prepareToPlay() {
        try {
            StorageUtil storage = new StorageUtil(getApplicationContext());
            //Lấy audioList và id của track đã lưu
            audioList = storage.loadAudio();
            int audId = storage.loadAudioId();
            for(Track trk : audioList){
                if(trk.id == audId){
                    audioIndex = audioList.indexOf(trk);
                    break;
                }
            }


            //Xác thực số index lấy được nếu không ngằm nó sẽ gây crash và kể cả là ngằm thì cũng phải stop self để tránh máy tốn pin
            if (audioIndex != -1 && audioIndex < audioList.size()) {
                activeAudio = audioList.get(audioIndex);
            } else {
                Log.e("ERROR","Stop self");
                //Invalid data, nothing we can do
                stopSelf();
                return;
            }
        } catch (NullPointerException e) {
            Log.e("ERROR","null");
            Log.e("ERROR","Stop self");
            stopSelf();
            return;
        }

        // setDataSource is only allowed in the idle state, which reset puts the player in.
        mediaPlayer.reset();
        Log.e("ERROR","reset");
        //Set the stream type
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // The configured access token is appended as a client_id query parameter.
            mediaPlayer.setDataSource(activeAudio.streamUrl + "?client_id=" + ServerConfig.getConfigString(getApplicationContext(), ServerConfig.ACCESS_TOKEN));
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("ERROR","Stop self");
            stopSelf();
            return;
        }
        //wifi lock to stream music in background
        if( !wifiLock.isHeld()){
            // Taken before buffering so the wifi connection stays up while the stream loads in the
            // background.
            wifiLock.acquire();
        }

        Log.e("ERROR","preparing");
        // Shown before prepareAsync, so the service is already in the foreground while the stream
        // buffers.
        buildNotification();
        mediaPlayer.prepareAsync();
    }

    /**
     * Status is set and posted as PREPARING first so clients can show a spinner before the slower
     * prepare begins.
     */
    public void prepareMedia() {
        playbackStatus = PlaybackStatus.PREPARING;
        EventBus.getDefault().post(new OnPlaybackStatus(PlaybackStatus.PREPARING));
        prepareToPlay();
    }

    public void playMedia() {

        // Starts only a player that is not playing, so a repeated call does not post PLAYING
        // again.
        if (!mediaPlayer.isPlaying()) {
            playbackStatus = PlaybackStatus.PLAYING;
            EventBus.getDefault().post(new OnPlaybackStatus(PlaybackStatus.PLAYING));
            acquireLocks();
            mediaPlayer.start();
        }
    }

    /**
     * Keeps the device awake and on wifi while a track streams.
     */
    private void acquireLocks() {
        if (!wifiLock.isHeld()) wifiLock.acquire();
        if (!wakeLock.isHeld()) wakeLock.acquire();
    }

    /**
     * Frees the player and sets it to null, drops the locks and posts RELEASED; playbackStatus is
     * left unchanged.
     */
    public void releaseMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            releaseLocks();
            EventBus.getDefault().post(new OnPlaybackStatus(PlaybackStatus.RELEASED));
        }
    }

    /**
     * STOP is posted before the stop call; a stopped player needs another prepare, which
     * prepareMedia does, before it can start.
     */
    public void stopMedia() {
        if (mediaPlayer != null) {
            playbackStatus = PlaybackStatus.STOP;
            EventBus.getDefault().post(new OnPlaybackStatus(PlaybackStatus.STOP));
            mediaPlayer.stop();
            releaseLocks();
        }
    }

    /**
     * Pauses only a playing player, saves its position for resumeMedia and clears
     * isResumeAfterLossFocus, so a pause not caused by focus loss is not undone by the next focus
     * gain.
     */
    public void pauseMedia() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isResumeAfterLossFocus = false;
            playbackStatus = PlaybackStatus.PAUSED;
            EventBus.getDefault().post(new OnPlaybackStatus(PlaybackStatus.PAUSED));
            resumePosition = mediaPlayer.getCurrentPosition();
            releaseLocks();
        }
    }

    /**
     * Lets the device sleep and drop wifi again once nothing is playing.
     */
    private void releaseLocks() {
        if (wifiLock.isHeld()) wifiLock.release();
        if (wakeLock.isHeld()) wakeLock.release();
    }


    /**
     * Resumes only from PAUSED, seeking to the saved position before starting; unlike playMedia it
     * posts PLAYING after the start.
     */
    public void resumeMedia() {
        if (!mediaPlayer.isPlaying() && playbackStatus == PlaybackStatus.PAUSED) {
            playbackStatus = PlaybackStatus.PLAYING;
            acquireLocks();
            mediaPlayer.seekTo(resumePosition);
            mediaPlayer.start();
            EventBus.getDefault().post(new OnPlaybackStatus(PlaybackStatus.PLAYING));
        }
    }


    /**
     * Advances audioIndex with wraparound, e.g. index 4 of 5 tracks goes to 0, stores the new id,
     * then resets and prepares it; OnNewTrack is posted afterwards so listeners read the id
     * already stored.
     */
    public void skipToNext() {
        if (audioIndex == audioList.size() - 1) {
            //if last in playlist
            audioIndex = 0;
            activeAudio = audioList.get(audioIndex);
        } else {
            activeAudio = audioList.get(++audioIndex);
        }

        //Lưu lại id của track mới
        new StorageUtil(getApplicationContext()).storeAudioId(audioList.get(audioIndex).id);
        //Reset mediaplayer
        mediaPlayer.reset();
        //Chuan bi bat dau
        prepareMedia();
        //cap nhat len mini
        EventBus.getDefault().post(new OnNewTrack());
    }

    /**
     * Mirrors skipToNext in reverse: index 0 wraps to size - 1, e.g. 4 with 5 tracks.
     */
    public void skipToPrevious() {
        if (audioIndex == 0) {
            //if first in playlist
            //set index to the last of audioList
            audioIndex = audioList.size() - 1;
            activeAudio = audioList.get(audioIndex);
        } else {
            activeAudio = audioList.get(--audioIndex);
        }

        //Lưu lại id của track mới
        new StorageUtil(getApplicationContext()).storeAudioId(audioList.get(audioIndex).id);
        //Reset mediaplayer
        mediaPlayer.reset();
        //Chuan bi bat dau
        prepareMedia();
        //cap nhat len mini
        EventBus.getDefault().post(new OnNewTrack());
    }

}
