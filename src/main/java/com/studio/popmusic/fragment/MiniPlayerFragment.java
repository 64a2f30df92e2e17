package com.studio.popmusic.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.studio.popmusic.R;
import com.studio.popmusic.ServerConfig;
import com.studio.popmusic.constant.PlaybackStatus;
import com.studio.popmusic.event.OnBoundMediaService;
import com.studio.popmusic.event.OnNewTrack;
import com.studio.popmusic.event.OnPlaybackStatus;
import com.studio.popmusic.event.OnShowIntersAds;
import com.studio.popmusic.model.Track;
import com.studio.popmusic.service.MediaPlayerService;
import com.studio.popmusic.util.Helper;
import com.studio.popmusic.util.StorageUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MiniPlayerFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so the count is shared by every instance and survives the fragment being recreated.
     * Previous, next and play presses all add to it.
     */
    private static int countPressPlay = 0;

    private ProgressBar spinner;
    private ImageView selectedTrackImageView;
    private TextView selectedTrackTitleView;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView previousButton;


    //Khi khởi tạo ta cần một listener nhận những thay đỏi
    private OnMiniPlayerFragmentInteractionListener mListener;

    public MiniPlayerFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events arrive only between onStart and onStop. Anything posted while stopped is missed,
        // so onResume re-reads the service status and the stored track.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_mini_player, container, false);
        //Khởi tạo các đối tượng
        selectedTrackImageView = view.findViewById(R.id.selected_track_image);
        selectedTrackTitleView = view.findViewById(R.id.selected_track_title);
        playButton = view.findViewById(R.id.btn_play);
        nextButton = view.findViewById(R.id.btn_next);
        previousButton = view.findViewById(R.id.btn_previous);
        spinner = view.findViewById(R.id.spinner);
        spinner.setVisibility(View.GONE);
        //Set on click Listener
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        view.setOnClickListener(this);

        // This loading icon stays until a playback status is received.
        playButton.setImageResource(R.drawable.ic_mini_player_load);
        setTrackInformation();
        return view;
    }

    /**
     *
     * Load thông tin về audio hiện tại
     */
    private void setTrackInformation() {
        StorageUtil storage = new StorageUtil(getActivity());
        int audioId = storage.loadAudioId();

        // -1 means no track has been saved yet, so the views keep their layout defaults.
        if (audioId == -1) {
            return;
        }
        else {
            ArrayList<Track> audioList = storage.loadAudio();
            // Stays 0 when the saved id is not in the list, so the first track is shown instead.
            int audioIndex = 0;
            for (Track track : audioList) {
                if (track.id == audioId) {
                    audioIndex=audioList.indexOf(track);
                    break;
                }
            }
            // An empty list returns here, before get(0) below could be reached.
            if (audioList.size() == 0) {
                return;
            }

            if (audioIndex < 0 || audioIndex >= audioList.size()){
                audioIndex = 0;
                Helper.showMessage(getActivity(), "Somethings went wrong, reset media player...");
            }
            Track currentTrack = audioList.get(audioIndex);
            String selectedTrackImage = currentTrack.artworkUrl;
            String selectedTrackTitle = currentTrack.title;
            Glide.with(this).load(selectedTrackImage)
                    .placeholder(R.drawable.headphone)
                    .into(selectedTrackImageView);
            selectedTrackTitleView.setText(selectedTrackTitle);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnMiniPlayerFragmentInteractionListener) {
            mListener = (OnMiniPlayerFragmentInteractionListener) context;
        } else {
            // Failing at attach time means every later mListener call can rely on a non-null
            // listener.
            throw new RuntimeException(context.toString() + " must implement OnMiniPlayerFragmentInteractionListener");
        }
    }

    /**
     * Older platform versions call only this Activity overload, so both overloads assign the same
     * listener.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof OnMiniPlayerFragmentInteractionListener) {
            mListener = (OnMiniPlayerFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnMiniPlayerFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The service is null until the host has bound it. The icon then stays as it is until an
        // OnBoundMediaService event arrives.
        MediaPlayerService service = mListener.getService();
        if (service == null) {

        } else {
            changePlayerControlImage(service.playbackStatus, playButton);
        }
        setTrackInformation();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Các hàm thiết lập này nhận onPressIndex_Control rồi gửi ra ngoài Activity theo một interface
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //Khi click vào fragment nó sẽ gửi lên cho activity để xử lí
            case R.id.fragment_mini_player:
                mListener.onPressMiniPlayerFragment();
                break;
            //Khi con trỏ chạm vào các button thì chúng ta sẽ gọi các phương tức tương ứng ở đây
            case R.id.btn_previous:
                mListener.onPressPreviousControl(v);
                increasePressCount();
                break;
            case R.id.btn_next:
                mListener.onPressNextControl(v);
                increasePressCount();
                break;
            case R.id.btn_play:
                mListener.onPressPlayerControl(v);
                increasePressCount();
                break;
        }
    }

    private void increasePressCount() {
        countPressPlay++;
        int rate = ServerConfig.getConfigInt(getActivity(), ServerConfig.ADS_RATE);
        // The ad event fires when the count reaches the configured rate plus two, and then the
        // count restarts. With ADS_RATE 3 it fires on the fifth press. With 0 it fires on every
        // second press.
        if (countPressPlay >= rate + 2) {
            countPressPlay = 0;
            EventBus.getDefault().post(new OnShowIntersAds(null));
        }
    }


    /**
     * Khi trạng thái media player thay đổi, cần thay đổi icon tương ứng với trạng thái đó
     *
     * @param onPlaybackStatus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOnPlaybackStatusChange(OnPlaybackStatus onPlaybackStatus) {
        changePlayerControlImage(onPlaybackStatus.status, playButton);
    }

    /**
     * Khi service đã được bắt đầu, ta cần kiểm tra trạng thái của trình phát để thay đổi icon tương ứng
     *
     * @param onBoundMediaService
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoundService(OnBoundMediaService onBoundMediaService) {
        MediaPlayerService service = onBoundMediaService.service;
        // Assumes the event always carries a bound, non-null service.
        changePlayerControlImage(service.playbackStatus, playButton);
    }

    /**
     * Khi track được lựa chọn thay đổi, ta cần load lại thông tin của track
     *
     * @param onNewTrack
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOnNewTrack(OnNewTrack onNewTrack) {
        setTrackInformation();
    }

    /**
     * Needs the views from onCreateView. Statuses other than the four below, such as COMPLETE,
     * RELEASED or PREPARED, leave the button and spinner as they are.
     */
    public void changePlayerControlImage(PlaybackStatus currentStatus, ImageView playerControl) {
        if (currentStatus == PlaybackStatus.PLAYING) {
            playerControl.setEnabled(true);
            spinner.setVisibility(View.GONE);
            playerControl.setVisibility(View.VISIBLE);
            playerControl.setImageResource(R.drawable.ic_mini_player_pause);
        } else if (currentStatus == PlaybackStatus.PAUSED) {
            playerControl.setEnabled(true);
            spinner.setVisibility(View.GONE);
            playerControl.setVisibility(View.VISIBLE);
            playerControl.setImageResource(R.drawable.ic_mini_player_play);
        }
        else if (currentStatus == PlaybackStatus.PREPARING) {
            playerControl.setEnabled(false);
            spinner.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the button's layout space, so the spinner appears without the row
            // shifting.
            playerControl.setVisibility(View.INVISIBLE);
            playerControl.setImageResource(R.drawable.ic_mini_player_load);
        } else if (currentStatus == PlaybackStatus.STOP) {
            playerControl.setEnabled(true);
            spinner.setVisibility(View.GONE);
            playerControl.setVisibility(View.VISIBLE);
            playerControl.setImageResource(R.drawable.ic_mini_player_play);
        }
    }

    //Interface này sẽ nhận các onPressButton và liên kết với activity hoặc class nào được tạo, sử dụng onAttach để kết nối
    //Khi onPressButton thì những đối tượng triển khai interface Listening này sẽ nhận một callback.
    public interface OnMiniPlayerFragmentInteractionListener {
        void onPressPlayerControl(View v);

        MediaPlayerService getService();

        void onPressMiniPlayerFragment();

        void onPressPreviousControl(View v);

        void onPressNextControl(View v);
    }
}
