/*
 * Every player control press goes to the bound service only after onServiceConnected has set
 * serviceBound; before that, or after a disconnect, the presses do nothing. The play button picks
 * its action from the service's playbackStatus: prepare when stopped, resume when paused, pause
 * when playing. A subclass must call setContentView before addFragments, because the player
 * containers have to exist in its layout. The service is started as well as bound, so unbinding in
 * onDestroy ends the binding but does not end the service.
 */
package com.studio.popmusic.UI;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.studio.popmusic.R;
import com.studio.popmusic.constant.PlaybackStatus;
import com.studio.popmusic.database.DatabaseManager;
import com.studio.popmusic.event.OnBoundMediaService;
import com.studio.popmusic.event.OnShowIntersAds;
import com.studio.popmusic.fragment.MediaPlayerFragment;
import com.studio.popmusic.fragment.MiniPlayerFragment;
import com.studio.popmusic.service.MediaPlayerService;
import com.studio.popmusic.util.AdManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A screen with the player: it starts and binds MediaPlayerService, hands the service to the player
 * fragments through OnBoundMediaService, and receives EventBus events while it is on screen.
 */
public abstract class BaseActivity extends AppCompatActivity implements MiniPlayerFragment.OnMiniPlayerFragmentInteractionListener, MediaPlayerFragment.OnFragmentInteractionListener {
    /**
     * Null until the first connection, so getService returns null for as long as binding has not
     * happened.
     */
    protected MediaPlayerService player;
    protected boolean serviceBound = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for the binder that MediaPlayerService hands out in this
            // process.
            player = ((MediaPlayerService.LocalBinder) service).getService();
            serviceBound = true;
            // Posted on every connection, so a fragment that subscribes to OnBoundMediaService
            // gets the service even if it was created before the binding finished.
            EventBus.getDefault().post(new OnBoundMediaService(player));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The player reference is kept, but the controls check this flag and so stop using it.
            serviceBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any subclass's onCreate body, so the database is ready when the fragments
        // and tabs are built.
        DatabaseManager.init(getApplicationContext());
        // Started as well as bound: the service makes its MediaPlayer in onStartCommand.
        Intent intent = new Intent(this, MediaPlayerService.class);
        startService(intent);
        // BIND_AUTO_CREATE would create the service if startService had not done it already.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the interstitial subscriber only runs while the
        // screen is visible, and EventBus never sees a second register of the same object.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding a connection that never connected would throw, so the flag guards the call.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Puts the mini player and the full player into the sliding panel of the content view.
     */
    protected void addFragments() {
        // The framework fragment manager holds the player fragments; the tabs use the support
        // manager.
        getFragmentManager().beginTransaction()
                .replace(R.id.mini_player_container, new MiniPlayerFragment())
                .replace(R.id.media_player_container, new MediaPlayerFragment())
                .commit();
        // The commit is asynchronous, so the fragments may not be attached yet when this hook
        // runs.
        afterAddFragments();
    }

    protected void afterAddFragments() {
    }

    @Override
    public MediaPlayerService getService() {
        return player;
    }

    @Override
    public void onPressPlayerControl(View playerControl) {
        if (serviceBound) {
            // Any other status leaves the player as it is. For example, a first press after launch
            // with status STOP calls prepareMedia.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOnShowIntersAds(OnShowIntersAds event) {
        InterstitialAd interstitialAd = AdManager.getInstance().getInterstitialAd();
        // If no interstitial is loaded, the event is dropped and its callback is never stored, so
        // the action it carries does not run.
        if (interstitialAd.isLoaded()) {
            if (event.callback != null) AdManager.getInstance().setCallable(event.callback);
            interstitialAd.show();
        }
    }
}
