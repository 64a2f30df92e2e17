/*
 * Shows a splash image, clears the stored settings, then fetches this app's config from the app
 * server. The maintenance, ads and access token values are stored through ServerConfig. A reply in
 * maintenance mode keeps the user here with a notice; otherwise MainActivity starts and the splash
 * finishes. A network failure shows a dialog whose only button closes the splash.
 */
package com.studio.popmusic.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.studio.popmusic.Api.ApiBuilder;
import com.studio.popmusic.Instance;
import com.studio.popmusic.R;
import com.studio.popmusic.ServerConfig;
import com.studio.popmusic.model.App;
import com.studio.popmusic.util.Helper;

import java.io.IOException;
import java.io.InputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    private ImageView background;
    private ApiBuilder.Service apiService = ApiBuilder.getService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        background = findViewById(R.id.background);

        // The raw splash image is decoded once from its stream, which is closed right after
        // decoding.
        InputStream imageStream = getResources().openRawResource(R.raw.splash);
        Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
        try {
            imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        background.setImageBitmap(bitmap);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // Clearing before the request means values from an earlier run never survive. Until the
        // reply arrives, readers get the ServerConfig defaults: 1 for ints and an empty string for
        // strings.
        getSharedPreferences(ServerConfig.APP_SETTINGS, MODE_PRIVATE).edit().clear().commit();

        apiService.getAppConfig(Instance.appId).enqueue(new Callback<App>() {
            @Override
            public void onResponse(Call<App> call, Response<App> response) {
                if (response.isSuccessful()) {
                    App setting = response.body();

                    // A successful reply with no body falls back to maintenance on, ads rate 4,
                    // ads on and no token, so it ends on the maintenance notice.
                    int isOnMaintain = setting != null ? setting.is_on_maintain : 1;
                    int adsRate = setting != null ? setting.ads_rate_v2 : 4;
                    int isAds = setting != null ? setting.is_ads : 1;
                    String accessToken = setting != null ? setting.access_token : "";
                    ServerConfig.putConfigInt(SplashActivity.this, ServerConfig.IS_ON_MAINTAIN, isOnMaintain);
                    ServerConfig.putConfigInt(SplashActivity.this, ServerConfig.ADS_RATE, adsRate);
                    ServerConfig.putConfigInt(SplashActivity.this, ServerConfig.IS_ADS, isAds);
                    ServerConfig.putConfigString(SplashActivity.this, ServerConfig.ACCESS_TOKEN, accessToken);

                    // finish removes the splash, so Back from MainActivity does not return to it.
                    // In maintenance, the activity stays with only the notice shown.
                    if (isOnMaintain == 1) {
                        TextView maintenanceText = findViewById(R.id.maintenance_text);
                        maintenanceText.setVisibility(View.VISIBLE);
                    } else {
                        Intent intent =  new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } else {
                    // An error status only shows a message and leaves the user on the splash with
                    // no retry.
                    Helper.showMessage(SplashActivity.this, "Internet error");
                }
            }

            @Override
            public void onFailure(Call<App> call, Throwable t) {
                // Skips the dialog once the activity is already finishing.
                if (isFinishing()) {
                    return;
                }
                // The dialog cannot be cancelled, so its button, which finishes the activity, is
                // the only way out.
                new AlertDialog.Builder(SplashActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("No internet connetion")
                        .setMessage("Please check your internet connection!")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        });
    }
}
