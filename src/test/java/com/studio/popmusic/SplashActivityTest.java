/*
 * Robolectric tests that start the app through the manifest's launcher intent and check what the
 * splash screen does with the server's answer. A normal answer stores the config values and starts
 * MainActivity. Setting Instance.appId before launch picks answers that show the maintenance text
 * or the "Internet error" toast. The last test stops the server to get the no-connection dialog,
 * and restarts it afterwards.
 */
package com.studio.popmusic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.studio.popmusic.UI.MainActivity;
import com.studio.popmusic.UI.SplashActivity;

import java.net.ServerSocket;
import java.net.URI;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppHost {
    private SplashActivity splash;

    /**
     * Launches the manifest's launcher entry.
     */
    private void launchSplash() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // This also confirms that SplashActivity is the manifest's launcher entry.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        splash = launch(SplashActivity.class, launcher);
    }

    @Test
    public void storesTheSettingsAndOpensTheMainScreen() throws Exception {
        launchSplash();
        assertNotNull(((ImageView) splash.findViewById(R.id.background)).getDrawable());
        assertEquals(View.GONE, splash.findViewById(R.id.maintenance_text).getVisibility());
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity can still
        // read it afterwards.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Each config field answered for the default app is stored through ServerConfig.
        assertEquals(0, ServerConfig.getConfigInt(splash, ServerConfig.IS_ON_MAINTAIN));
        assertEquals(3, ServerConfig.getConfigInt(splash, ServerConfig.ADS_RATE));
        assertEquals(1, ServerConfig.getConfigInt(splash, ServerConfig.IS_ADS));
        assertEquals("token-4", ServerConfig.getConfigString(splash, ServerConfig.ACCESS_TOKEN));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void maintenanceShowsItsText() throws Exception {
        // Set before launch so the splash requests that app's answer.
        Instance.appId = 5;
        launchSplash();
        waitFor(() -> isShown(splash.getWindow().getDecorView(), R.id.maintenance_text));

        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void errorStatusSaysInternetError() throws Exception {
        Instance.appId = 99;
        launchSplash();
        waitFor(() -> "Internet error".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void noServerShowsTheNoConnectionDialog() throws Exception {
        // The server is stopped first so its port is free for the silent socket.
        stopServer();
        try {
            // A port that takes the request and answers nothing until the user has left.
            try (ServerSocket silent = new ServerSocket(URI.create(System.getProperty("popmusic.server")).getPort())) {
                launchSplash();
                // The socket closes only after back is pressed, so the request fails after the
                // screen is gone. The assertion then checks that no dialog followed.
                splash.onBackPressed();
            }
            waitForRequests();
            assertNull("none once the screen was left", ShadowDialog.getLatestDialog());

            // With nothing on the port, the request fails while the splash is still open, so the
            // dialog appears.
            launchSplash();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();

            assertTrue(texts(dialog.getWindow().getDecorView()).contains("No internet connetion"));
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            // Restarts the server even if an assertion failed, so later tests have it.
            startServer();
        }
    }
}
