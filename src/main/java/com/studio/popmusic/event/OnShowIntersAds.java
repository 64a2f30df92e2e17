/*
 * Holds a raw Callable in a public field set by the constructor.
 */
package com.studio.popmusic.event;

import java.util.concurrent.Callable;

public class OnShowIntersAds {
    public Callable callback;

    public OnShowIntersAds(Callable callback) {
        this.callback = callback;
    }
}
