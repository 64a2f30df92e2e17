/*
 * Holds the app id as a mutable static, starting from BuildConfig.appId.
 */
package com.studio.popmusic;

public class Instance {
    public static int appId = BuildConfig.appId;
}
