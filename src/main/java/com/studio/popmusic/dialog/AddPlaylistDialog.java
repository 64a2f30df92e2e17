/*
 * Shows a full-screen dialog listing saved playlists so that a given track can be stored in one of
 * them. Picking a playlist sets the track's playlistId, inserts the track through DatabaseManager,
 * posts an OnAddedToPlaylist event and logs it with EventLog. The add button or its label swaps
 * the header for an input row. Saving switches back, inserts a playlist with the typed name and
 * reloads the list. A flag records which mode is showing, so the back key closes the input row
 * before it closes the dialog.
 */
package com.studio.popmusic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.studio.popmusic.R;
import com.studio.popmusic.adapter.MyPlaylistAdapter;
import com.studio.popmusic.database.DatabaseManager;
import com.studio.popmusic.event.OnAddedToPlaylist;
import com.studio.popmusic.model.Playlist;
import com.studio.popmusic.model.Track;
import com.studio.popmusic.util.EventLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddPlaylistDialog extends Dialog implements View.OnClickListener, MyPlaylistAdapter.OnItemClickListener {
    private ImageView addPlaylistButton;
    private TextView addPlaylistText;
    private EditText addPlaylistInput;
    private Button savePlaylistInput;
    private MyPlaylistAdapter adapter;

    /**
     * The track to add; its playlistId is overwritten on each playlist tap.
     */
    private Track track;

    /**
     * True while the input row is shown; onBackPressed reads it.
     */
    private boolean isEnableCreatePlaylist = false;

    public AddPlaylistDialog(@NonNull Context context, Track track) {
        super(context);

        this.track = track;

        // Window features must be requested before content is set, so these two calls keep this
        // order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_playlist);

        // Comes after setContentView so the dialog fills the screen instead of wrapping its
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPlaylistButton = findViewById(R.id.add_playlist_button);
        addPlaylistText = findViewById(R.id.add_playlist_text);
        addPlaylistInput = findViewById(R.id.add_playlist_input);
        savePlaylistInput = findViewById(R.id.save_playlist_input);

        addPlaylistButton.setOnClickListener(this);
        addPlaylistText.setOnClickListener(this);
        savePlaylistInput.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.my_playlist_list);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        // Playlists are loaded once here; later changes appear only after savePlaylist reloads
        // them.
        List<Playlist> playlists = DatabaseManager.INSTANCE.getPlaylists();
        adapter = new MyPlaylistAdapter(getContext(), playlists);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_playlist_button:
                enableCreatePlaylist();
                break;

            case R.id.add_playlist_text:
                enableCreatePlaylist();
                break;

            case R.id.save_playlist_input:
                // Hiding the input first does not lose the text, because savePlaylist still reads
                // it from the hidden field.
                disableCreatePlaylist();
                savePlaylist();
                break;
        }
    }

    /**
     * An empty input still inserts a playlist with an empty name, and the field is not cleared
     * afterwards. The whole list is queried again, so the new playlist appears at the top.
     */
    private void savePlaylist () {
        String name = addPlaylistInput.getText().toString();

        Playlist playlist = new Playlist();
        playlist.name = name;

        DatabaseManager.INSTANCE.addPlaylist(playlist);
        List<Playlist> playlists = DatabaseManager.INSTANCE.getPlaylists();
        adapter.updateList(playlists);
    }

    private void enableCreatePlaylist () {
        isEnableCreatePlaylist = true;
        addPlaylistText.setVisibility(View.GONE);
        addPlaylistButton.setVisibility(View.GONE);
        addPlaylistInput.setVisibility(View.VISIBLE);
        savePlaylistInput.setVisibility(View.VISIBLE);

        addPlaylistInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it, once focus has moved to the
        // field.
        imm.showSoftInput(addPlaylistInput, InputMethodManager.SHOW_IMPLICIT);
    }

    private void disableCreatePlaylist () {
        isEnableCreatePlaylist = false;
        addPlaylistText.setVisibility(View.VISIBLE);
        addPlaylistButton.setVisibility(View.VISIBLE);
        addPlaylistInput.setVisibility(View.GONE);
        savePlaylistInput.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (isEnableCreatePlaylist) {
            disableCreatePlaylist();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(View view, int playlistId) {
        track.playlistId = playlistId;
        DatabaseManager.INSTANCE.addTrack(track);

        EventBus.getDefault().post(new OnAddedToPlaylist());
        EventLog.favoriteTrack(track.id, track.title);
    }

    @Override
    public void removeMyPlaylist(int playlistId) {}

    @Override
    public void renamePlaylist(int playlistId, String playlistName) {}
}
