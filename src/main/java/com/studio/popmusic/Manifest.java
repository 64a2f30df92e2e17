/*
 * Names the media content control permission string as a constant.
 */
package com.studio.popmusic;

public final class Manifest {
    public final static class permission {
        public static final String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
    }
}
