package com.studio.popmusic;

public class Config {
    public static final String API_URL = "http://203.0.113.10/";
    public static final String API_SOUND_CLOUD_URL = "https://api.soundcloud.com";
    public static final String FEEDBACK_EMAIL = "feedback@mail.example";

    public static final int limit = 10;
    public static final int offset = 0;
    public static final int placeholder = R.drawable.headphone;

}
