package com.studio.popmusic;

import android.content.Context;
import android.content.Intent;
import android.view.View;


import com.studio.popmusic.UI.SplashActivity;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class StartTest extends AppHost {
    @Test
    public void launcherOpensSplashWithItsViews() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        SplashActivity splash = launch(SplashActivity.class, launcher);
        assertNotNull(((android.widget.ImageView) splash.findViewById(R.id.background)).getDrawable());
        assertEquals(View.GONE, splash.findViewById(R.id.maintenance_text).getVisibility());
    }
}
