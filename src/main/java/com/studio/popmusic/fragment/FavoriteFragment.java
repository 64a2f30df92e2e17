/*
 * Lists playlists stored in the local database and lets the user open, remove or rename them. The
 * list is read from DatabaseManager.INSTANCE when the view is built. It is read again after each
 * removal or rename and passed to the adapter through updateList. Tapping a playlist opens
 * TrackActivity with its id and the LOCAL list type. Removal asks for confirmation first, then
 * deletes both the playlist and the tracks filed under it.
 */
package com.studio.popmusic.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.studio.popmusic.R;
import com.studio.popmusic.UI.TrackActivity;
import com.studio.popmusic.adapter.MyPlaylistAdapter;
import com.studio.popmusic.adapter.PlaylistAdapter;
import com.studio.popmusic.constant.TrackListType;
import com.studio.popmusic.database.DatabaseManager;
import com.studio.popmusic.model.Playlist;
import com.studio.popmusic.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends Fragment implements MyPlaylistAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private MyPlaylistAdapter adapter;
    /**
     * Replaced by a fresh query result after each change rather than edited in place. The adapter
     * receives each new list through updateList.
     */
    private List<Playlist> playlists = new ArrayList<>();
    private ProgressBar loading;
    private TextView emptyMyPlaylistText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);

        emptyMyPlaylistText = view.findViewById(R.id.no_my_playlist_text);
        loading = view.findViewById(R.id.my_playlist_loading);
        recyclerView = view.findViewById(R.id.my_playlist_list);

        initRecyclerView();

        return view;
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        loading.setVisibility(View.VISIBLE);
        // getPlaylists returns its list directly, so the read finishes before the adapter below is
        // built from it.
        playlists = DatabaseManager.INSTANCE.getPlaylists();
        loading.setVisibility(View.GONE);

        adapter = new MyPlaylistAdapter(getActivity(), playlists);
        adapter.setHideOption(false);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // The empty-state text is set here from the initial query, and shown again when a removal
        // leaves no playlist.
        if (playlists.size() == 0) {
            emptyMyPlaylistText.setVisibility(View.VISIBLE);
        } else {
            emptyMyPlaylistText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View view, int playlistId) {
        Intent intent = new Intent(getActivity(), TrackActivity.class);
        // Uses the extra keys defined on PlaylistAdapter, with TrackListType.LOCAL as the list
        // type and the tapped playlist's id.
        intent.putExtra(PlaylistAdapter.PLAYLIST_ID, playlistId);
        intent.putExtra(PlaylistAdapter.TRACK_LIST_TYPE, TrackListType.LOCAL);
        startActivity(intent);
    }

    @Override
    public void removeMyPlaylist(final int playlistId) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Remove playlist")
                .setMessage("Do you really want to remove this playlist?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Deletes the playlist first and then every track stored under its id, so
                        // no tracks stay tied to a removed playlist.
                        DatabaseManager.INSTANCE.removePlaylist(playlistId);
                        DatabaseManager.INSTANCE.removeTrackByPlaylist(playlistId);

                        playlists = DatabaseManager.INSTANCE.getPlaylists();
                        adapter.updateList(playlists);
                        if (playlists.size() == 0) {
                            emptyMyPlaylistText.setVisibility(View.VISIBLE);
                        }
                        Helper.showMessage(getActivity(), "Remove playlist successfully");
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    @Override
    public void renamePlaylist(int playlistId, String name) {
        DatabaseManager.INSTANCE.renamePlaylist(playlistId, name);

        playlists = DatabaseManager.INSTANCE.getPlaylists();
        adapter.updateList(playlists);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
