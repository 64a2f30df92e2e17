/*
 * Holds a MediaPlayerService reference in a public field set by the constructor.
 */
package com.studio.popmusic.event;

import com.studio.popmusic.service.MediaPlayerService;

public class OnBoundMediaService {
    public MediaPlayerService service;

    public OnBoundMediaService(MediaPlayerService service) {
        this.service = service;
    }
}
