/*
 * Shows remote playlists as rows with a trimmed name and a Glide-loaded thumbnail, using the
 * headphone drawable while loading and on failure. Tapping a row follows a click-count rule: a
 * static counter posts an OnShowIntersAds event carrying a deferred navigation once it reaches
 * ADS_RATE, and otherwise navigates at once. Navigation logs the choice and starts TrackActivity
 * with the playlist id, its name and the REMOTE list type, stored as extras under the public key
 * constants.
 */
package com.studio.popmusic.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.studio.popmusic.R;
import com.studio.popmusic.ServerConfig;
import com.studio.popmusic.UI.TrackActivity;
import com.studio.popmusic.constant.TrackListType;
import com.studio.popmusic.event.OnShowIntersAds;
import com.studio.popmusic.model.Playlist;
import com.studio.popmusic.util.EventLog;

import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {
    /**
     * These keys are public so the receiving activity can read the extras put in
     * goToTrackActivity.
     */
    public static final String PLAYLIST_ID = "PLAYLIST_ID";
    public static final String TRACK_LIST_TYPE = "TRACK_LIST_TYPE";
    public static final String PLAYLIST_NAME = "PLAYLIST_NAME";
    /**
     * This counter is separate from the other adapters' counters, since each class has its own
     * static field, but it is shared by all PlaylistAdapter instances.
     */
    private static int count = 0;

    private final Activity context;
    /**
     * Has no default, so the constructor and setPlaylists must be given a non-null list, or
     * getItemCount throws.
     */
    private List<Playlist> playlist;

    public PlaylistAdapter(Activity context, List<Playlist> playlist) {
        this.context = context;
        this.playlist = playlist;
    }

    @Override
    public int getItemCount() {
        return playlist.size();
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the Activity and hands it to the holder, which needs it for ServerConfig.
        View v = LayoutInflater.from(context).inflate(R.layout.playlist_item, parent, false);
        return new PlaylistViewHolder(v, context);
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        holder.bind(playlist.get(position));
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setPlaylists(List<Playlist> playlist) {
        this.playlist = playlist;
        this.notifyDataSetChanged();
    }

    class PlaylistViewHolder extends RecyclerView.ViewHolder {
        private Activity context;
        private ImageView playlistThumbnail;
        private TextView playlistName;

        private PlaylistViewHolder(final View itemView, Activity context) {
            super(itemView);
            this.context = context;
            playlistThumbnail = itemView.findViewById(R.id.playlist_grid_thumbnail);
            playlistName = itemView.findViewById(R.id.playlist_name);
        }

        private void bind(final Playlist playlistGrid) {
            // The trim affects only the displayed text; goToTrackActivity sends the untrimmed
            // name.
            playlistName.setText(playlistGrid.name.trim());

            // Placeholder and error use the same drawable, so a missing or failed thumbnail looks
            // the same as one still loading.
            Glide.with(itemView.getContext())
                    .load(playlistGrid.thumbnail)
                    .placeholder(R.drawable.headphone)
                    .centerCrop()
                    .error(R.drawable.headphone)
                    .into(playlistThumbnail);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ++count;

                    // Read on each tap. With a rate of 4, taps 1 to 3 open the playlist at once,
                    // and tap 4 posts the event and sets the count back to 0.
                    int adsRate = ServerConfig.getConfigInt(context, ServerConfig.ADS_RATE);

                    // Every ADS_RATE clicks, show an interstitial ad before opening the playlist
                    if (count >= adsRate) {
                        count = 0;
                        // Navigation, including its log entry, happens only if the event handler
                        // calls this Callable.
                        EventBus.getDefault().post(new OnShowIntersAds(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                goToTrackActivity(playlistGrid);
                                return null;
                            }
                        }));
                    } else {
                        goToTrackActivity(playlistGrid);
                    }
                }
            });
        }
    }

    /**
     * Logging sits here rather than in the click handler, so a tap is logged only when navigation
     * actually happens.
     */
    private void goToTrackActivity(Playlist playlistGrid) {
        EventLog.choosePlaylist(playlistGrid.id, playlistGrid.name);
        Intent intent = new Intent(context, TrackActivity.class);
        intent.putExtra(PLAYLIST_ID, playlistGrid.id);
        intent.putExtra(PLAYLIST_NAME, playlistGrid.name);
        // Marks the track list as remote, as opposed to a local playlist.
        intent.putExtra(TRACK_LIST_TYPE, TrackListType.REMOTE);
        context.startActivity(intent);
    }

}
