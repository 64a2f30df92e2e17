package com.studio.popmusic;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "musicstudio.instrumental";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bh1instrumentalmusic";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "2.0";
  public static final int appId = 4;
  public static final boolean showAds = Boolean.parseBoolean("true".trim());
}
