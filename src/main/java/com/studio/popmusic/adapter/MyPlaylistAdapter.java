/*
 * Shows the user's playlists in a RecyclerView, one inflated row per Playlist with its name, and
 * passes row taps, rename requests and remove requests to one OnItemClickListener by playlist id.
 * Each tap increments a counter shared by every instance of this class. When the counter reaches
 * the ADS_RATE server value, it resets and the listener call is wrapped in a Callable inside an
 * OnShowIntersAds event posted on the default EventBus. Otherwise the listener is called at once.
 * The option icon opens a popup menu that leads to a rename dialog or to removal, so
 * setOnItemClickListener must be called before any tap or menu choice.
 */
package com.studio.popmusic.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.studio.popmusic.R;
import com.studio.popmusic.ServerConfig;
import com.studio.popmusic.event.OnShowIntersAds;
import com.studio.popmusic.model.Playlist;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

public class MyPlaylistAdapter extends RecyclerView.Adapter<MyPlaylistAdapter.ViewHolder> {
    /**
     * The constructor and updateList replace this with the caller's own list reference, so later
     * changes to that list show up after the next notify.
     */
    private List<Playlist> list = Collections.emptyList();
    private Context context;
    /**
     * True by default, which hides the option icon. It is read only in the ViewHolder constructor.
     */
    private boolean isHideOption = true;
    private OnItemClickListener itemClickListener;
    /**
     * Static, so taps on any MyPlaylistAdapter instance add to the same count, which lasts as long
     * as the class stays loaded.
     */
    private static int count = 0;

    public MyPlaylistAdapter(Context context, List<Playlist> list) {
        this.list = list;
        this.context = context;
    }

    /**
     * Swaps the whole list and redraws every row, with no per-item diffing.
     */
    public void updateList(List<Playlist> list){
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_playlist_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Playlist playlist = list.get(position);
        holder.bind(playlist);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Only holders created after this call see the new value, because visibility is set once in
     * the ViewHolder constructor and bind never touches it again.
     */
    public void setHideOption(boolean isHide) {
        isHideOption = isHide;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView playlistName;
        private ImageView playlistThumbnail;
        private ImageView playlistOption;

        ViewHolder(final View itemView) {
            super(itemView);

            playlistName = itemView.findViewById(R.id.playlist_name);
            playlistThumbnail = itemView.findViewById(R.id.playlist_thumbnail);
            playlistOption = itemView.findViewById(R.id.playlist_option);

            // When the flag is false nothing is set here, so the icon keeps the visibility given
            // in the layout.
            if (isHideOption) {
                playlistOption.setVisibility(View.GONE);
            }
        }

        /**
         * Runs on every bind, including recycled holders, so both listeners are replaced and
         * always capture the playlist now shown in this row.
         */
        private void bind(final Playlist playlist) {
            playlistName.setText(playlist.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ++count;
                    // The rate is read again on every tap. With a rate of 3, taps 1 and 2 call the
                    // listener directly, and tap 3 posts the ad event and resets the count to 0.
                    // With a rate of 1 or less, every tap takes the event path.
                    int adsRate = ServerConfig.getConfigInt(context, ServerConfig.ADS_RATE);

                    // Every ADS_RATE clicks, show an interstitial ad before opening the playlist
                    if (count >= adsRate) {
                        count = 0;
                        // The Callable captures the tapped view and playlist, so the deferred call
                        // opens the same playlist. The listener runs only when whoever handles the
                        // event invokes call().
                        EventBus.getDefault().post(new OnShowIntersAds(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                itemClickListener.onItemClick(v, playlist.id);
                                return null;
                            }
                        }));
                    } else {
                        itemClickListener.onItemClick(v, playlist.id);
                    }
                }

            });

            playlistOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playlistOptionClickHandler(view, playlist.id);
                }
            });
        }
    }

    private void playlistOptionClickHandler(View view, final int playlistId) {
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_playlist, popup.getMenu());

        // Returning true marks the menu click as consumed.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                optionItemClickHandle(view, item, playlistId);
                return true;
            }
        });
        popup.show();
    }

    private void optionItemClickHandle(View view, MenuItem item, int playlistId) {
        switch (item.getItemId()) {
            case R.id.rename_playlist:
                renamePlaylist(playlistId);
                break;
            case R.id.remove_playlist:
                removePlaylist(playlistId);
                break;
            default:
                // An unrecognized menu id only shows a toast and changes no data.
                Toast.makeText(context, "No option selected", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * The EditText starts empty. "Update" passes whatever text is there, including an empty
     * string, to the listener without checks, and "Cancel" closes the dialog with no callback.
     */
    private void renamePlaylist(final int playlistId) {
        final EditText playlistNameEditText = new EditText(context);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Change playlist name")
                .setView(playlistNameEditText)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = String.valueOf(playlistNameEditText.getText());
                        itemClickListener.renamePlaylist(playlistId,name);
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        dialog.show();
    }

    private void removePlaylist(int playlistId) {
        itemClickListener.removeMyPlaylist(playlistId);
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.itemClickListener = mItemClickListener;
    }

    /**
     * The host implements all three callbacks, and each receives the playlist id rather than an
     * adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int playlistId);
        void removeMyPlaylist(int playlistId);
        void renamePlaylist(int playlistId, String name);
    }
}
