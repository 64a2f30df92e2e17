package com.studio.popmusic;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import backend.BackendServer;

import com.studio.popmusic.Api.ApiBuilder;
import com.studio.popmusic.Api.SoundCloudApiBuilder;
import com.studio.popmusic.UI.MainActivity;
import com.studio.popmusic.adapter.MyPlaylistAdapter;
import com.studio.popmusic.adapter.PlaylistAdapter;
import com.studio.popmusic.adapter.TrackAdapter;
import com.studio.popmusic.database.DatabaseManager;
import com.studio.popmusic.fragment.MediaPlayerFragment;
import com.studio.popmusic.fragment.MiniPlayerFragment;
import com.studio.popmusic.service.MediaPlayerService;
import com.studio.popmusic.util.AdManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests and the start: the replacement server on loopback with the app's
 * server setting pointed at it, the media player service as the system would run it, media info for
 * Robolectric's MediaPlayer and a device's checks of its state, launching activities as the system
 * would, and a new process's static state for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    private static BackendServer server;
    private static int port = 0;
    protected MediaPlayerService service;

    @Before
    public void setUpHost() throws Exception {
        startServer();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // As a device's MediaPlayer does, a call in the wrong state throws.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MediaPlayerService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.onBind(null));
    }

    @After
    public void resetProcess() throws Exception {
        waitForRequests();
        staticField(EventBus.class, "defaultInstance").set(null, null);
        staticField(AdManager.class, "instance").set(null, null);
        for (Class<?> type : new Class<?>[]{PlaylistAdapter.class, MyPlaylistAdapter.class, TrackAdapter.class}) {
            staticField(type, "count").set(null, 0);
        }
        staticField(MiniPlayerFragment.class, "countPressPlay").set(null, 0);
        staticField(MediaPlayerFragment.class, "countPlay").set(null, 0);
        staticField(MediaPlayerFragment.class, "countNav").set(null, 0);
        Field helper = DatabaseManager.class.getDeclaredField("mDatabaseHelper");
        helper.setAccessible(true);
        helper.set(DatabaseManager.INSTANCE, null);
        Instance.appId = BuildConfig.appId;
    }

    protected static void startServer() throws Exception {
        if (server != null) return;
        server = new BackendServer("stubs/backend/data.json", port);
        port = server.start();
        System.setProperty("popmusic.server", "http://127.0.0.1:" + port + "/");
    }

    protected static void stopServer() {
        server.stop();
        server = null;
    }

    /**
     * Waits until every request of the app has been answered and its callback has run.
     */
    protected static void waitForRequests() throws Exception {
        for (Class<?> builder : new Class<?>[]{ApiBuilder.class, SoundCloudApiBuilder.class}) {
            Dispatcher dispatcher = ((OkHttpClient) ((Retrofit) staticField(builder, "RETROFIT").get(null)).callFactory()).dispatcher();
            waitFor(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /**
     * Launches the activity that the given one started last.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /**
     * Shows tab i of the main screen and returns its view once its list has loaded.
     */
    protected static View tab(MainActivity main, int i) throws InterruptedException {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(i, false);
        View page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i).getView();
        waitFor(() -> !isShown(page, R.id.playlist_loading) && !isShown(page, R.id.track_list_loading));
        return page;
    }

    protected static boolean isShown(View parent, int id) {
        View view = parent.findViewById(id);
        return view != null && view.isShown();
    }

    /**
     * The texts shown in a view tree, in order.
     */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
