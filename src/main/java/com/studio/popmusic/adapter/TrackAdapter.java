/*
 * Lists tracks with their title, formatted play and favorite counts, and artwork, and highlights
 * the row whose id matches the audio id saved in StorageUtil. Row taps go to OnItemClickListener
 * by adapter position and are logged. They also count toward a static counter that posts an
 * OnShowIntersAds event with no callback once it reaches ADS_RATE. The option popup depends on
 * trackListType: REMOTE lists offer adding to a playlist through AddPlaylistDialog, and other
 * lists offer removal from the playlist set by setCurrentPlaylistId. The adapter registers with
 * the default EventBus when constructed; while registered, OnAddedToPlaylist closes its open
 * dialog and OnNewTrack redraws all rows 100 ms later.
 */
package com.studio.popmusic.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.studio.popmusic.R;
import com.studio.popmusic.ServerConfig;
import com.studio.popmusic.constant.TrackListType;
import com.studio.popmusic.dialog.AddPlaylistDialog;
import com.studio.popmusic.event.OnAddedToPlaylist;
import com.studio.popmusic.event.OnNewTrack;
import com.studio.popmusic.event.OnShowIntersAds;
import com.studio.popmusic.model.Track;
import com.studio.popmusic.util.EventLog;
import com.studio.popmusic.util.FormatNumber;
import com.studio.popmusic.util.Helper;
import com.studio.popmusic.util.StorageUtil;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.ViewHolder> {
    private List<Track> list = Collections.emptyList();
    /**
     * Holds only the most recently opened dialog, which is the one setOnAddedToPlaylist checks.
     */
    private AddPlaylistDialog dialog;
    private OnItemClickListener itemClickListener;
    private Activity context;
    private TrackListType trackListType;
    /**
     * Stays 0 until setCurrentPlaylistId is called, and is used only for removal from a playlist.
     */
    private int playlistId;
    private static int count = 0;

    public TrackAdapter(Activity context, List<Track> list, TrackListType trackListType) {
        this.list = list;
        this.context = context;
        this.trackListType = trackListType;
        // The adapter receives events from the moment it exists; unregisterEventBus stops this and
        // registerEventBus restores it.
        EventBus.getDefault().register(this);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.track_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Track track = list.get(position);
        String favoriteCount = FormatNumber.format(track.favoritingsCount);
        String playCount = FormatNumber.format(track.playbackCount);

        holder.title.setText(track.title);
        holder.trackFavoriteCount.setText(favoriteCount);
        holder.trackPlayCount.setText(playCount);

        // Glide bound to the Activity ties the load to that Activity's lifecycle. No error
        // drawable is set here.
        Glide.with(context)
                .load(list.get(position).artworkUrl)
                .placeholder(R.drawable.headphone)
                .centerCrop()
                .into(holder.trackImage);

        holder.trackOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the icon is tapped, not when the row was bound, so it
                // follows any moves made since binding.
                trackOptionClickHandler(view, holder.getAdapterPosition());
            }
        });

        // The saved audio id is read on every bind, so the highlight changes only when rows are
        // bound again, for example after the refresh in setOnNewTrack.
        StorageUtil storage = new StorageUtil(context);
        int audioId = storage.loadAudioId();

        // Highlight the track that is currently playing
        if (list.get(position).id == audioId) {
            holder.playingIcon.setVisibility(View.VISIBLE);
            holder.title.setTextColor(context.getResources().getColor(R.color.colorPrimary)
            );
        } else {
            holder.playingIcon.setVisibility(View.INVISIBLE);
            holder.title.setTextColor(context.getResources().getColor(R.color.backgroundText)
            );
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setTracks(List<Track> trackList) {
        this.list = trackList;
        this.notifyDataSetChanged();
    }

    public void setCurrentPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    /**
     * The isRegistered check prevents a second registration, which EventBus rejects with an
     * exception.
     */
    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView trackPlayCount;
        TextView trackFavoriteCount;
        ImageView trackImage;
        ImageView trackOption;
        ImageView playingIcon;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.track_title);
            trackImage = itemView.findViewById(R.id.track_image);
            trackOption = itemView.findViewById(R.id.track_option);
            trackPlayCount = itemView.findViewById(R.id.play_count);
            trackFavoriteCount = itemView.findViewById(R.id.favorite_count);
            playingIcon = itemView.findViewById(R.id.ic_playing);

            // The whole row is the click target, and onClick then filters by view id.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only a row root whose layout id is track_wrapper reacts; a tap on any other id does
            // nothing.
            switch (view.getId()) {
                case R.id.track_wrapper:
                    // The listener is called before the ad check, and the event below carries a
                    // null Callable, so playback is never deferred.
                    itemClickListener.onPlaylistItemClick(view, getAdapterPosition());
                    Track track = list.get(getAdapterPosition());
                    EventLog.chooseTrack(track.id, track.title);

                    // Every ADS_RATE clicks, show an interstitial ad
                    ++count;
                    int adsRate = ServerConfig.getConfigInt(context, ServerConfig.ADS_RATE);
                    // With a rate of 5, every fifth track tap posts the ad event and resets the
                    // count to 0.
                    if(count >= adsRate) {
                        count = 0;
                        EventBus.getDefault().post(new OnShowIntersAds(null));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void trackOptionClickHandler(View view, final int position) {
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_track, popup.getMenu());

        // REMOTE lists show only "add", and every other list type shows only "remove".
        if (trackListType == TrackListType.REMOTE) {
            popup.getMenu().findItem(R.id.remove_playlist_option).setVisible(false);
            popup.getMenu().findItem(R.id.add_playlist_option).setVisible(true);
        } else {
            popup.getMenu().findItem(R.id.remove_playlist_option).setVisible(true);
            popup.getMenu().findItem(R.id.add_playlist_option).setVisible(false);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                optionItemClickHandle(view, item, position);
                return true;
            }
        });
        popup.show();
    }

    private void optionItemClickHandle(View view, MenuItem item, int position) {
        switch (item.getItemId()) {
            case R.id.remove_playlist_option:
                // Uses whatever playlistId the last setCurrentPlaylistId call stored.
                removeTrackFromPlaylist(position, playlistId);
                break;
            case R.id.add_playlist_option:
                Track track = list.get(position);
                showAddPlaylistDialog(track);
                break;
            default:
                Toast.makeText(context, "No option selected", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void removeTrackFromPlaylist(int position, int playlistId) {
        Track track = list.get(position);
        // Passes the track id, not the position, so the listener gets an id that stays valid after
        // the list changes.
        itemClickListener.removeTrackFromPlaylistLocal(track.id, playlistId);
    }

    private void showAddPlaylistDialog(Track track) {
        // A new dialog is created on each request, replacing the stored reference.
        dialog = new AddPlaylistDialog(context, track);
        dialog.show();
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.itemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        void removeTrackFromPlaylistLocal(int trackId, int playlistId);
        void onPlaylistItemClick(View view, int position);
    }

    /**
     * MAIN thread mode ensures the dialog and the message are handled on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOnAddedToPlaylist(OnAddedToPlaylist onAddedToPlaylist) {
        // Reacts only while a dialog that this adapter opened is showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            Helper.showMessage(context, "Added to playlist");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOnNewTrack(OnNewTrack onNewTrack) {
        // The Handler binds to the main looper because this subscriber runs on the main thread.
        // After 100 ms it redraws every row, which also re-reads the playing-track highlight.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 100);
    }
}
