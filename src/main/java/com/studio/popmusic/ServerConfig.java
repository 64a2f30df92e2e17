/*
 * Reads and writes single settings in the private preferences file APP_SETTINGS, which
 * SplashActivity fills from the server config and other screens read. Each call opens the file
 * again by name, and writes commit synchronously before returning.
 */
package com.studio.popmusic;

import android.content.Context;
import android.content.SharedPreferences;

public class ServerConfig {
    public static final String APP_SETTINGS = "APP_SETTINGS";
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String IS_ON_MAINTAIN = "IS_ON_MAINTAIN";
    public static final String ADS_RATE = "ADS_RATE";
    public static final String IS_ADS = "IS_ADS";

    public static void putConfigString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putConfigInt(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static String getConfigString(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        // A missing key reads as an empty string, so an unset access token is sent as an empty
        // client_id.
        return settings.getString(key, "");
    }

    public static int getConfigInt(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        // A missing key reads as 1, so an unset IS_ADS counts as ads on.
        return settings.getInt(key, 1);
    }
}
