/*
 * Shows the full-screen player for the current track: title, artwork, play and favourite counts, a
 * seek bar with elapsed and total times, and play/pause, skip, shuffle and repeat controls. The
 * service arrives only through an OnBoundMediaService event on the EventBus, so service calls are
 * guarded by null checks, and later OnPlaybackStatus and OnNewTrack events refresh the icon, seek
 * bar and track details. The current track is looked up in StorageUtil by its stored id. Two
 * Handlers drive the screen: one polls the playback position, the other flips an EasyFlipView
 * between artwork and a rectangular banner ad. Both stop on onStop, panel collapse and RELEASED
 * status, and restart on onStart and panel expansion.
 */
package com.studio.popmusic.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.studio.popmusic.R;
import com.studio.popmusic.ServerConfig;
import com.studio.popmusic.constant.PlaybackStatus;
import com.studio.popmusic.dialog.AddPlaylistDialog;
import com.studio.popmusic.event.OnAddedToPlaylist;
import com.studio.popmusic.event.OnBoundMediaService;
import com.studio.popmusic.event.OnNewTrack;
import com.studio.popmusic.event.OnPanelCollapsed;
import com.studio.popmusic.event.OnPanelExpanded;
import com.studio.popmusic.event.OnPlaybackStatus;
import com.studio.popmusic.event.OnShowIntersAds;
import com.studio.popmusic.model.Track;
import com.studio.popmusic.service.MediaPlayerService;
import com.studio.popmusic.util.AdManager;
import com.studio.popmusic.util.EventLog;
import com.studio.popmusic.util.FormatNumber;
import com.studio.popmusic.util.Helper;
import com.studio.popmusic.util.StorageUtil;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own listener for the seek bar, clicks and popup menu items, so onClick and
 * onMenuItemClick dispatch on view and item ids.
 */
public class MediaPlayerFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * The host activity, set in onAttach and cleared in onDetach; the back button calls
     * onMediaPlayerBackPressed on it.
     */
    private OnFragmentInteractionListener mListener;
    private EasyFlipView easyFlipView;

    private ImageView backButton, optionButton;
    private TextView numberOfPlay;
    private TextView numberOfFavourite;

    private ImageView playBtn, shuffleBtn, repeatBtn;
    private SeekBar seekBar;
    /**
     * Last playback position read from the service, in milliseconds; it is held as a double but
     * cast to int for the seek bar.
     */
    private double startTime = 0;
    private TextView startTimeText;
    private TextView endTimeText;
    private ProgressBar spinner;
    private ImageView mediaPlayerImage;
    private TextView trackTitle;

    private AddPlaylistDialog dialog;


    public MediaPlayerFragment() {
    }


    /**
     * Null until the first OnBoundMediaService event; its playbackStatus, isShuffle and isRepeat
     * fields are read and written directly.
     */
    private MediaPlayerService mediaPlayerService;

    /**
     * Both handlers are bound to the looper of the thread that constructs the fragment, and the
     * runnables posted to them update views.
     */
    private Handler mediaPlayerHandler = new Handler();
    private Handler switchBannerRectHandler = new Handler();
    /**
     * Tells onBoundService whether the views exist yet; it is only ever set to true.
     */
    private boolean viewCreated = false;
    private Context context;

    private AdView avBannerRect;
    /**
     * Ensures the banner is requested once, on the first panel expansion.
     */
    private boolean isLoadBannerRect = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events posted before onActivityCreated
        // are missed; onCreateView reads the service itself when it is already set.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_media_player, container, false);

        playBtn = view.findViewById(R.id.playBtn);
        ImageView prevBtn = view.findViewById(R.id.prevBtn);
        ImageView nextBtn = view.findViewById(R.id.nextBtn);
        shuffleBtn = view.findViewById(R.id.shuffleBtn);
        repeatBtn = view.findViewById(R.id.repeatBtn);
        seekBar = view.findViewById(R.id.seekbar);
        startTimeText = view.findViewById(R.id.startTimeText);
        endTimeText = view.findViewById(R.id.endTimeText);
        mediaPlayerImage = view.findViewById(R.id.mediaPlayerImage);
        trackTitle = view.findViewById(R.id.mediaPlayerTitle);
        avBannerRect = view.findViewById(R.id.av_banner_rect);
        easyFlipView = view.findViewById(R.id.easyFlipView2);
        backButton = view.findViewById(R.id.btn_back);
        optionButton = view.findViewById(R.id.btn_options);
        numberOfPlay = view.findViewById(R.id.no_play);
        numberOfFavourite = view.findViewById(R.id.no_favourite);
        spinner = view.findViewById(R.id.spinner);
        // The spinner stays hidden until a PREPARING status shows it.
        spinner.setVisibility(View.GONE);

        backButton.setOnClickListener(this);
        optionButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        playBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        prevBtn.setOnClickListener(this);
        repeatBtn.setOnClickListener(this);
        shuffleBtn.setOnClickListener(this);
        // A root click reaches onClick, but the switch only flips the view when the id matches
        // activity_media_player.
        view.setOnClickListener(this);

        // Track details come from storage and work before binding, while the shuffle and repeat
        // icons only update if the service is already set.
        setTrackInformation();
        setToggleAndShuffleState();

        viewCreated = true;

        // The service can already be set when the view is recreated after the binding event has
        // arrived.
        if (mediaPlayerService != null) {
            PlaybackStatus status = mediaPlayerService.playbackStatus;
            setIconBackground(status);
        }

        return view;
    }

    private void loadBannerAd() {

        // Only the value 1 shows and loads the banner; any other value leaves its visibility as
        // the layout set it.
        int isAds = ServerConfig.getConfigInt(getActivity(), ServerConfig.IS_ADS);
        if (isAds == 1) {
            avBannerRect.setVisibility(View.VISIBLE);
            AdManager.getInstance().loadBanner(avBannerRect);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Arms both loops; the first position update runs after 500 ms and then repeats every 100
        // ms.
        setDelayTime();
        mediaPlayerHandler.postDelayed(updateSongTime, 500);
    }

    private void setDelayTime() {
        // The delay follows the side now shown: 20000 ms while the back is up, 3400 ms while the
        // front is up. This method posts without clearing, so callers remove pending callbacks
        // first.
        if (easyFlipView.isBackSide()) {
            switchBannerRectHandler.postDelayed(switchBannerRect, 20000);
        } else {
            switchBannerRectHandler.postDelayed(switchBannerRect, 3400);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops both loops so neither runnable touches views while the fragment is stopped.
        mediaPlayerHandler.removeCallbacksAndMessages(null);
        switchBannerRectHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The ad is destroyed and nulled, so the pause, resume and panel handlers skip it
        // afterwards.
        if (avBannerRect != null) {
            avBannerRect.destroy();
            avBannerRect = null;
        }
        mediaPlayerHandler.removeCallbacksAndMessages(null);
        switchBannerRectHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (avBannerRect != null) {
            avBannerRect.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed only once the service has been bound.
        if (mediaPlayerService != null) {
            if (avBannerRect != null) {
                avBannerRect.resume();
            }
        }
    }

    /**
     * Reads the stored id and track list, finds the matching track and fills title, artwork and
     * counts; with id -1 or an empty list it changes nothing. An id missing from the list leaves
     * the index at 0, so with id 42 and three other tracks the first track is shown.
     */
    public void setTrackInformation() {
        StorageUtil storage = new StorageUtil(getActivity());

        int audioId = storage.loadAudioId();

        if (audioId == -1) {
            return;
        }

        List<Track> trackList = storage.loadAudio();

        int audioIndex = 0;

        for (Track t : trackList) {
            if (t.id == audioId) {
                audioIndex = trackList.indexOf(t);
                break;
            }
        }

        // Checked after the search; with an empty list the loop does nothing and this return
        // prevents get(0) from throwing.
        if (trackList.size() == 0) {
            return;
        }

        // An index outside the list is reset to the first track, whose id is stored back and a
        // reset message is shown.
        if (audioIndex < 0 || audioIndex >= trackList.size()) {
            audioIndex = 0;
            storage.storeAudioId(trackList.get(audioIndex).id);
            Helper.showMessage(getActivity(), "Somethings went wrong, reset media player...");
        }

        Track track = trackList.get(audioIndex);

        trackTitle.setText(track.title);
        // Glide ties the load to this fragment's lifecycle; the headphone image is the placeholder
        // shown while the artwork loads.
        Glide.with(this).load(track.getHighArtworkUrl()).placeholder(R.drawable.headphone).into(mediaPlayerImage);

        String favoriteCount = FormatNumber.format(track.favoritingsCount);
        String playCount = FormatNumber.format(track.playbackCount);

        numberOfPlay.setText(playCount);
        numberOfFavourite.setText(favoriteCount);
    }

    /**
     * Mirrors the service flags: bright icons mean on and blurred icons mean off. Before binding,
     * the icons keep their layout defaults.
     */
    private void setToggleAndShuffleState() {
        if (mediaPlayerService != null) {
            if (mediaPlayerService.isShuffle) {
                shuffleBtn.setImageResource(R.drawable.ic_shuffle);
            } else {
                shuffleBtn.setImageResource(R.drawable.ic_shuffle_blur);
            }

            if (mediaPlayerService.isRepeat) {
                repeatBtn.setImageResource(R.drawable.ic_repeat_white);
            } else {
                repeatBtn.setImageResource(R.drawable.ic_repeat_blur);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // Kept for building the PopupMenu in showMenu.
        this.context = context;
        super.onAttach(context);
        // The fragment cannot work without the listener, so attaching to any other host fails
        // immediately.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The duration becomes the seek bar maximum, so progress is in milliseconds. A 215000 ms track
     * gives max 215000 and end text 03:35.
     */
    private void setSeekBarInformation() {
        if (mediaPlayerService != null) {
            startTime = mediaPlayerService.getCurrentPosition();
            double endTime = mediaPlayerService.getDuration();
            seekBar.setMax((int) endTime);
            seekBar.setProgress((int) startTime);
            startTimeText.setText(getTimeMediaPlayer(startTime));
            endTimeText.setText(getTimeMediaPlayer(endTime));
        }
    }

    /**
     * Total minutes, plus the seconds left after subtracting whole minutes; fractions are dropped
     * by the cast. 215000 ms gives 3 minutes and 215 - 180 = 35 seconds, "03:35". Minutes do not
     * wrap at an hour, so 3900000 ms shows "65:00".
     */
    private String getTimeMediaPlayer(double timeMilliSecond) {
        long min = TimeUnit.MILLISECONDS.toMinutes((long) timeMilliSecond);
        long sec = TimeUnit.MILLISECONDS.toSeconds((long) timeMilliSecond) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeMilliSecond));

        return String.format("%02d:%02d", min, sec);
    }

    /**
     * PREPARING disables the button and shows the spinner, and the other handled states re-enable
     * it and hide the spinner. Any other status, such as COMPLETE or RELEASED, leaves the button
     * as it was.
     */
    private void setIconBackground(PlaybackStatus status) {
        if (status == PlaybackStatus.PLAYING) {
            playBtn.setEnabled(true);
            playBtn.setImageResource(R.drawable.ic_media_player_pause);
            spinner.setVisibility(View.GONE);
            return;
        }

        if (status == PlaybackStatus.PAUSED) {
            playBtn.setEnabled(true);
            playBtn.setImageResource(R.drawable.ic_media_player_play);
            spinner.setVisibility(View.GONE);
            return;
        }

        if (status == PlaybackStatus.PREPARING) {
            playBtn.setEnabled(false);
            playBtn.setImageResource(R.drawable.ic_media_player_load);
            spinner.setVisibility(View.VISIBLE);
            return;
        }

        if (status == PlaybackStatus.STOP) {
            playBtn.setEnabled(true);
            playBtn.setImageResource(R.drawable.ic_media_player_play);
            spinner.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * Dragging does not seek; the seek happens only when the thumb is released.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to the released progress, which is in milliseconds because setSeekBarInformation
        // set the maximum to the duration.
        if (mediaPlayerService != null) {
            int goToProgress = seekBar.getProgress();
            seekBar.setProgress(goToProgress);
            mediaPlayerService.seekTo(goToProgress);
        }
    }

    /**
     * Static, so the counts are shared by every instance and survive recreating the fragment; each
     * resets to 0 when it reaches the threshold.
     */
    private static int countPlay = 0;
    private static int countNav = 0;

    @Override
    public void onClick(View view) {
        // Read on every click. The threshold is adsRate + 2, so with ADS_RATE 3 the fifth play tap
        // posts OnShowIntersAds and resets the count.
        int adsRate = ServerConfig.getConfigInt(getActivity(), ServerConfig.ADS_RATE);
        switch (view.getId()) {
            case R.id.activity_media_player:
                flipViewAndResetHandler();
                break;
            case R.id.playBtn:
                playBtnHandler();
                countPlay++;
                if (countPlay >= adsRate + 2) {
                    countPlay = 0;
                    EventBus.getDefault().post(new OnShowIntersAds(null));
                }
                // Each play tap also flips the card and re-arms its timer.
                flipViewAndResetHandler();
                break;
            case R.id.prevBtn:
                prevBtnHandler();
                // Previous and next share countNav, so taps on either count toward the same
                // interstitial.
                countNav++;
                if (countNav >= adsRate + 2) {
                    countNav = 0;
                    EventBus.getDefault().post(new OnShowIntersAds(null));
                }
                break;
            case R.id.nextBtn:
                nextBtnHandler();
                countNav++;
                if (countNav >= adsRate + 2) {
                    countNav = 0;
                    EventBus.getDefault().post(new OnShowIntersAds(null));
                }
                break;
            case R.id.repeatBtn:
                toggleRepeat();
                break;
            case R.id.shuffleBtn:
                toggleShuffle();
                break;
            case R.id.btn_options:
                showMenu(view);
                break;
            case R.id.btn_back:
                mListener.onMediaPlayerBackPressed();
                break;
        }
    }

    /**
     * Flips the service's repeat flag and its icon together; before binding a tap does nothing.
     */
    private void toggleRepeat() {
        if (mediaPlayerService != null) {
            if (mediaPlayerService.isRepeat) {
                repeatBtn.setImageResource(R.drawable.ic_repeat_blur);
                mediaPlayerService.isRepeat = false;
            } else {
                repeatBtn.setImageResource(R.drawable.ic_repeat_white);
                mediaPlayerService.isRepeat = true;
            }
        }
    }

    /**
     * Same pattern as toggleRepeat, for the shuffle flag.
     */
    private void toggleShuffle() {
        if (mediaPlayerService != null) {
            if (mediaPlayerService.isShuffle) {
                shuffleBtn.setImageResource(R.drawable.ic_shuffle_blur);
                mediaPlayerService.isShuffle = false;
            } else {
                shuffleBtn.setImageResource(R.drawable.ic_shuffle);
                mediaPlayerService.isShuffle = true;
            }
        }
    }

    private void prevBtnHandler() {
        if (mediaPlayerService != null) {
            mediaPlayerService.skipToPrevious();
        }
    }

    private void nextBtnHandler() {
        if (mediaPlayerService != null) {
            mediaPlayerService.skipToNext();
        }
    }

    /**
     * The icon is set from the status read before acting. Only one branch runs because status is a
     * local copy taken before any call. The icon for the new state comes from the next
     * OnPlaybackStatus event. Before the service is bound it does nothing.
     */
    private void playBtnHandler() {
        if (mediaPlayerService == null) {
            return;
        }
        PlaybackStatus status = mediaPlayerService.playbackStatus;

        setIconBackground(status);

        if (status == PlaybackStatus.STOP) {
            mediaPlayerService.prepareMedia();
        }

        if (status == PlaybackStatus.PLAYING) {
            mediaPlayerService.pauseMedia();
        }

        if (status == PlaybackStatus.PAUSED) {
            mediaPlayerService.playMedia();
        }
    }

    /**
     * Polls the position, shows 00:00 with no service, and reposts itself, so it runs until a
     * removeCallbacksAndMessages(null) clears the handler.
     */
    private Runnable updateSongTime = new Runnable() {
        public void run() {
            if (mediaPlayerService != null) {
                startTime = mediaPlayerService.getCurrentPosition();
            } else {
                startTime = 0;
            }
            startTimeText.setText(getTimeMediaPlayer(startTime));
            seekBar.setProgress((int) startTime);
            // Because the loop reposts itself, callers that start it, such as onPanelExpanded,
            // clear the handler first so two loops never run at once.
            mediaPlayerHandler.postDelayed(this, 100);
        }
    };

    // Flips between artwork and banner; the banner side stays longer
    private Runnable switchBannerRect = new Runnable() {
        public void run() {
            // The flip happens first, so the next delay is chosen from the side now showing.
            easyFlipView.flipTheView();
            if (easyFlipView.isBackSide()) {
                switchBannerRectHandler.postDelayed(this, 20000);
            } else {
                switchBannerRectHandler.postDelayed(this, 3400);
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoundService(OnBoundMediaService event) {
        Log.d("OnBoundMediaService", "OnBoundMediaService");
        // Each event replaces the service. If the view already exists, the icon and seek bar are
        // refreshed now; otherwise onCreateView sets the icon later.
        mediaPlayerService = event.service;

        if (viewCreated) {
            PlaybackStatus status = mediaPlayerService.playbackStatus;
            setIconBackground(status);
            setSeekBarInformation();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOnPlaybackStatusChange(OnPlaybackStatus onPlaybackStatus) {

        // The icon is updated first. PLAYING refreshes the seek bar because the duration is known
        // by then, and PREPARING resets the end time to 00:00. COMPLETE reloads the track from
        // storage, and RELEASED stops both loops until onStart or panel expansion rearms them.
        setIconBackground(onPlaybackStatus.status);

        if (onPlaybackStatus.status == PlaybackStatus.PLAYING) {
            setSeekBarInformation();
        }

        if (onPlaybackStatus.status == PlaybackStatus.PREPARING) {
            endTimeText.setText(getTimeMediaPlayer(0));
        }

        if (onPlaybackStatus.status == PlaybackStatus.COMPLETE) {
            setTrackInformation();
        }

        if (onPlaybackStatus.status == PlaybackStatus.RELEASED) {
            mediaPlayerHandler.removeCallbacksAndMessages(null);
            switchBannerRectHandler.removeCallbacksAndMessages(null);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOnNewTrack(OnNewTrack onNewTrack) {
        // Only the title, artwork and counts change here; the seek bar follows on the next PLAYING
        // status.
        setTrackInformation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPanelExpanded(OnPanelExpanded event) {

        // flipViewAndResetHandler arms a flip timer that the removal below clears. setDelayTime
        // then re-arms it from the side shown after the flip.
        flipViewAndResetHandler();

        if (avBannerRect != null) {
            avBannerRect.resume();
        }

        // The banner is loaded on first expansion rather than when the view is created.
        if (!isLoadBannerRect) {
            loadBannerAd();
            isLoadBannerRect = true;
        }

        switchBannerRectHandler.removeCallbacksAndMessages(null);
        mediaPlayerHandler.removeCallbacksAndMessages(null);

        setDelayTime();

        mediaPlayerHandler.postDelayed(updateSongTime, 500);
    }

    /**
     * Clearing before re-arming keeps a single flip pending.
     */
    private void resetSwitchBannerRectHandler() {
        switchBannerRectHandler.removeCallbacksAndMessages(null);
        setDelayTime();
    }

    /**
     * The timer is re-armed before the flip, so setDelayTime picks its delay from the side shown
     * before flipping. Leaving the front arms 3400 ms; leaving the back arms 20000 ms.
     */
    private void flipViewAndResetHandler() {
        resetSwitchBannerRectHandler();
        easyFlipView.flipTheView();
    }

    public void showMenu(View v) {
        PopupMenu popup = new PopupMenu(context, v);

        // This fragment implements OnMenuItemClickListener
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.menu_player);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Looks up the current track by its stored id; if none matches, an empty new Track is used
        // for the action.
        StorageUtil storage = new StorageUtil(getActivity());

        int audioId = storage.loadAudioId();

        List<Track> trackList = storage.loadAudio();

        Track track = new Track();

        for (Track t : trackList) {
            if (t.id == audioId) {
                track = t;
                break;
            }
        }

        switch (item.getItemId()) {
            case R.id.add_favorite:
                // The dialog is kept so setOnAddedToPlaylist can dismiss it.
                dialog = new AddPlaylistDialog(getActivity(), track);
                dialog.show();
                return true;
            case R.id.share:
                EventLog.shareTrack(track.id, track.title);
                Helper.shareAppWithTrack(getActivity(), track.title);
                return true;
            default:
                return false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOnPanelCollapsed(OnPanelCollapsed event) {
        // Collapsing stops both loops and pauses the banner; onPanelExpanded resumes the banner
        // and restarts the loops.
        mediaPlayerHandler.removeCallbacksAndMessages(null);
        switchBannerRectHandler.removeCallbacksAndMessages(null);

        if (avBannerRect != null) {
            avBannerRect.pause();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOnAddedToPlaylist(OnAddedToPlaylist event) {
        // The dialog is kept in a field so this event can dismiss it. Nothing is shown unless a
        // dialog opened from this fragment is showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            Helper.showMessage(getActivity(), "Added to playlist");
        }
    }


    /**
     * The host must implement this; onAttach throws otherwise. Only onMediaPlayerBackPressed is
     * called from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onMediaPlayerBackPressed();

        MediaPlayerService getService();
    }
}
