/*
 * Drives the app from its splash screen into MainActivity, or stops at the maintenance text, and
 * writes what it sees to standard output without asserting anything.
 */
package com.studio.popmusic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.studio.popmusic.UI.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would, against the replacement server, and prints what each tab
 * of the main screen shows. Run by the README's start command.
 */
public class Start extends AppHost {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is loaded by name from the manifest, hence the unchecked cast.
        Activity splash = launch((Class<Activity>) Class.forName(launcher.getComponent().getClassName()), launcher);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null || isShown(splash.getWindow().getDecorView(), R.id.maintenance_text));
        // No queued start means the maintenance text appeared, so the splash texts are printed in
        // its place.
        if (shadowOf(splash).peekNextStartedActivity() == null) {
            System.out.println(texts(splash.getWindow().getDecorView()));
            return;
        }
        MainActivity main = follow(splash);
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Prints one line per pager page in the form "screen title / page title: texts".
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println(main.getTitle() + " / " + pager.getAdapter().getPageTitle(i) + ": " + texts(tab(main, i)));
        }
    }
}
