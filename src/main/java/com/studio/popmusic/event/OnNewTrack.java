/*
 * Fieldless event that BestFragment posts on the default EventBus after a track tap.
 */
package com.studio.popmusic.event;

public class OnNewTrack {
}
