package com.studio.popmusic.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.studio.popmusic.R;

public class Helper {
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the share chooser with the track's title and the app's name as plain text.
     */
    public static void shareAppWithTrack(Context context, String trackTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, trackTitle + " - " + context.getString(R.string.app_name));
        context.startActivity(Intent.createChooser(intent, "Share"));
    }
}
