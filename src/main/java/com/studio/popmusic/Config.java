package com.studio.popmusic;

public class Config {
    /**
     * The system property popmusic.server points both servers at another address, such as this
     * machine's replacement server.
     */
    public static final String API_URL = System.getProperty("popmusic.server", "http://203.0.113.10/");
    public static final String API_SOUND_CLOUD_URL = System.getProperty("popmusic.server", "https://api.soundcloud.com");
    public static final String FEEDBACK_EMAIL = "feedback@mail.example";

    public static final int limit = 10;
    public static final int offset = 0;
    public static final int placeholder = R.drawable.headphone;

}
